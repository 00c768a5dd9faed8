/*
 * On success, posts a CreateViewHighlightRunnable with the stored range and text to the UI thread,
 * since that runnable changes views.
 */
package com.talberex.hadits

import android.text.Spannable

class HighlightSuccessCallback(private val kitab: FragmentKitab, private val startSelect: Int, private val endSelect: Int, private val text: Spannable) : CallbackContext() {
    override fun success() {
        kitab.mainActivity!!.runOnUiThread(CreateViewHighlightRunnable(kitab, startSelect, endSelect, text))
    }
}
