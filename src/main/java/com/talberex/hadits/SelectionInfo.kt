/*
 * Tracks one highlighted range in a text: a span object plus start and end offsets, applied to a
 * Spannable and, when a SelectableTextView is attached, pushed back into that view so the
 * highlight shows. Call set first to store the range, then select to draw it; clear removes the
 * span and resets every field.
 */
package com.talberex.hadits

import android.text.Spannable
import android.text.SpannableString
import kotlin.math.max
import kotlin.math.min

class SelectionInfo() {
    private var span: Any? = null
    private var spannable: Spannable? = null
    private var textView: SelectableTextView? = null

    var start = 0
    var end = 0

    init {
        clear()
    }

    constructor(spannable: CharSequence?, span: Any?, start: Int, end: Int, textView: SelectableTextView?) : this() {
        this.textView = textView
        set(spannable, span, start, end)
    }

    fun select(spnable: Spannable? = spannable) {
        if (textView != null) {
            spnable?.removeSpan(span)
            textView?.text = spnable
            // min/max let start and end arrive in either order, so a backward drag with start=12,
            // end=4 still marks 4..12.
            spnable?.setSpan(span, min(start, end), max(start, end), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            textView?.text = spnable
        } else {
            spnable?.removeSpan(span)
            spnable?.setSpan(span, min(start, end), max(start, end), Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        }
    }

    fun remove(spnble: Spannable? = spannable) {
        if (spnble != null) {
            spnble.removeSpan(span)
            textView?.text = spnble

        }
    }

    fun clear() {
        remove()
        span = null
        spannable = null
        start = 0
        end = 0
    }

    fun set(span: Any?, start: Int, end: Int) {
        this.span = span
        this.start = start
        this.end = end
    }

    fun set(spannable: CharSequence?, span: Any?, start: Int, end: Int) {
        // Text that isn't already a Spannable is wrapped in a new SpannableString, so later spans
        // land on that copy and not on the caller's CharSequence.
        this.spannable = if (spannable is Spannable) spannable else SpannableString(spannable)
        set(span, start, end)
    }
}
