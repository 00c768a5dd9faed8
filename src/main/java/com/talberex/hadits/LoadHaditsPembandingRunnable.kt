/*
 * Stores the "rows" array of a query result as dataHaditsTerkait on the FragmentKitab. It stores
 * null when the result is null or the array is empty. Any exception is printed and swallowed.
 */
package com.talberex.hadits

import org.json.JSONObject

class LoadHaditsPembandingRunnable(private val result: JSONObject?, private val kitab: FragmentKitab) : Runnable {
    override fun run() {
        try {
            if (result != null) {
                val jsArray = result.optJSONArray("rows")
                kitab.mainActivity!!.ErrorLog("trackdadhepembanding", "panjang " + jsArray.length())
                // An empty array is stored as null, the same as a null result.
                if (jsArray.length() > 0) {
                    kitab.dataHaditsTerkait = jsArray
                } else {
                    kitab.dataHaditsTerkait = null
                }
            } else {
                kitab.dataHaditsTerkait = null
            }
            kitab.mainActivity!!.isPro
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
