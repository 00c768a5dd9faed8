/*
 * Receives the markah lookup result and posts PreviewHaditsMarkahRunnable to the UI thread, where
 * the two grade icons are toggled from it.
 */
package com.talberex.hadits

import android.widget.ImageView

import org.json.JSONObject

internal class PreviewHaditsMarkahCallback internal constructor(
    private val fragment: FragmentKitab,
    private val grade: ImageView,
    private val gradeYellow: ImageView
) : SQLiteCallback() {
    override fun success(result: JSONObject?) {
        fragment.mainActivity!!.runOnUiThread(PreviewHaditsMarkahRunnable(result, fragment, grade, gradeYellow))
    }
}
