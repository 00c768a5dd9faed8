/*
 * Runs on the UI thread. It records the selection on the FragmentKitab, adds a
 * CreateViewHighlightSpan over the ordered range, calls clearHighlight on the view, then assigns
 * the spanned text and toasts success.
 */
package com.talberex.hadits

import android.text.Spannable
import android.text.Spanned
import android.util.Log
import android.widget.Toast

class CreateViewHighlightRunnable(private val kitab: FragmentKitab, private val startSelect: Int, private val endSelect: Int, private val text: Spannable) : Runnable {
    override fun run() {
        val touchableSpan = CreateViewHighlightSpan(kitab)
        kitab.startSelection = startSelect
        kitab.endSelection = endSelect
        Log.d(FragmentKitab.TAG, "Running highlight " + startSelect + ":" + endSelect)
        // Ordering the bounds with min/max keeps the span valid when the selection was made
        // backward.
        text.setSpan(touchableSpan, Math.min(startSelect, endSelect), Math.max(startSelect, endSelect), Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        kitab.clearHighlight(kitab.selectableTextView!!)
        kitab.selectableTextView!!.text = text
        Toast.makeText(kitab.context, kitab.getString(R.string.sorot_berhasil), Toast.LENGTH_SHORT).show()
    }
}
