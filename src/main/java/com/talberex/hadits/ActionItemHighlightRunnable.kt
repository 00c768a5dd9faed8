/*
 * Applies a highlight span over a selection range when run. It records the range on the
 * FragmentKitab, reassigns the view's text so the span shows, and confirms with a toast.
 */
package com.talberex.hadits

import android.text.Spannable
import android.text.Spanned
import android.util.Log
import android.widget.Toast

class ActionItemHighlightRunnable(private val kitab: FragmentKitab, private val startSelect: Int, private val endSelect: Int, private val text: Spannable) : Runnable {
    override fun run() {
        val touchableSpan = ActionItemHighlightSpan(kitab)
        kitab.startSelection = startSelect
        kitab.endSelection = endSelect
        Log.d(FragmentKitab.TAG, "Running highlight " + startSelect + ":" + endSelect)
        // min/max orders the bounds, so a backward selection such as 12:5 still spans 5 to 12.
        text.setSpan(touchableSpan, Math.min(startSelect, endSelect), Math.max(startSelect, endSelect), Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        kitab.selectableTextView!!.text = text
        Toast.makeText(kitab.context, kitab.getString(R.string.sorot_berhasil), Toast.LENGTH_SHORT).show()
    }
}
