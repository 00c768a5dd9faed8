/*
 * Turns off FragmentMarkah's progress indicator when the query succeeds and ignores the result.
 */
package com.talberex.hadits

import org.json.JSONObject

class FindMarkahCallback(private val fragment: FragmentMarkah) : SQLiteCallback() {
    override fun success(json: JSONObject?) {
        fragment.showProgress(false)
    }
}
