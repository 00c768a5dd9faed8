/*
 * Sets the fragment's markah flag from a bookmark query result and shows one of two grade icons:
 * with no result or empty rows it shows grade, otherwise gradeYellow.
 */
package com.talberex.hadits

import android.view.View
import android.widget.ImageView

import org.json.JSONObject

internal class PreviewHaditsMarkahRunnable internal constructor(
    private val resultMarkah: JSONObject?,
    private val fragment: FragmentKitab,
    private val grade: ImageView,
    private val gradeYellow: ImageView) : Runnable {
    override fun run() {
        try {
            // If the result has no rows array, optJSONArray returns null, so length() throws and
            // the catch leaves both icons and the flag unchanged.
            if (resultMarkah == null || resultMarkah.optJSONArray("rows").length() <= 0) {
                gradeYellow.visibility = View.GONE
                grade.visibility = View.VISIBLE
                fragment.markah = false
            } else {
                resultMarkah.optJSONArray("rows").optJSONObject(0)
                fragment.markah = true
                grade.visibility = View.GONE
                gradeYellow.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
