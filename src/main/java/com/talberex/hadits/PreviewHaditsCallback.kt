/*
 * Receives the hadith query result and posts two UI-thread tasks: PreviewHaditsSuccessRunnable
 * with the result, then PreviewHaditsLoadRunnable, which loads markah, catatan and penanda data.
 * On error it logs, calls showTodoWhenBlank and posts the error runnable.
 */
package com.talberex.hadits

import android.util.Log
import android.widget.ImageView

import org.json.JSONObject

class PreviewHaditsCallback(
    private val fragment: FragmentKitab,
    private val dataBuku: DataBuku,
    private val grade: ImageView,
    private val gradeYellow: ImageView
) : SQLiteCallback() {

    override fun success(result: JSONObject?) {
        fragment.mainActivity!!.runOnUiThread(PreviewHaditsSuccessRunnable(result, fragment, dataBuku))
        // Posted after the success runnable, so the load step runs after it.
        fragment.mainActivity!!.runOnUiThread(PreviewHaditsLoadRunnable(fragment, grade, gradeYellow))
    }

    override fun error(message: String) {
        Log.d(FragmentKitab.TAG, "Error Query ")
        fragment.mainActivity!!.showTodoWhenBlank()
        fragment.mainActivity!!.runOnUiThread(PreviewHaditsErrorRunnable(fragment))
    }
}
