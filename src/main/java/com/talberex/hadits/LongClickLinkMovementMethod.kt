/*
 * Handles touches on text views. On DOWN over a MyClickableSpan it selects the span and posts a
 * delayed long-click runnable. On UP it cancels that runnable and clicks only if the long click
 * has not fired yet. pendingLongClick and longClicked carry this state from one event to the next.
 * Because getInstance hands out one shared instance, that state is shared by every text view that
 * uses it.
 */
package com.talberex.hadits

import android.os.Handler
import android.os.Looper
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView

/**
 * LinkMovementMethod that also gives the narrator spans (FragmentKitab.MyClickableSpan) a long
 * press: holding a span for the long-press time calls its onLongClick, and the release after it
 * does not click it. Other clickable spans are handled as LinkMovementMethod handles them.
 */
class LongClickLinkMovementMethod : LinkMovementMethod() {
    private val handler = Handler(Looper.getMainLooper())
    private var pendingLongClick: Runnable? = null
    private var longClicked = false

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_CANCEL) cancelLongClick()
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            val layout = widget.layout
            if (layout != null) {
                // Converts the touch from view coordinates to layout coordinates by removing
                // padding and adding scroll. For example, x=50 with a left padding of 16 and no
                // scroll gives 34.
                val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
                val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
                val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
                // Only MyClickableSpan is looked up here; a plain ClickableSpan finds nothing and
                // is left to LinkMovementMethod below.
                val spans = buffer.getSpans(offset, offset, FragmentKitab.MyClickableSpan::class.java)
                if (spans.isNotEmpty()) {
                    val span = spans[0]
                    if (action == MotionEvent.ACTION_UP) {
                        cancelLongClick()
                        // longClicked is true only if the runnable already ran, so a press held
                        // past the timeout ends as a long click alone.
                        if (!longClicked) span.onClick(widget)
                        longClicked = false
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span))
                        longClicked = false
                        val longClick = Runnable {
                            longClicked = true
                            span.onLongClick(widget)
                        }
                        pendingLongClick = longClick
                        // The runnable runs on the main thread after the system long-press
                        // timeout, unless an UP or a CANCEL removes it first.
                        handler.postDelayed(longClick, ViewConfiguration.getLongPressTimeout().toLong())
                    }
                    // Returning true consumes the event, so LinkMovementMethod does not click the
                    // span as well.
                    return true
                }
            }
            // A DOWN or UP outside a narrator span drops any pending long click before the default
            // handling.
            cancelLongClick()
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    private fun cancelLongClick() {
        pendingLongClick?.let { handler.removeCallbacks(it) }
        pendingLongClick = null
    }

    companion object {
        private var instance: LongClickLinkMovementMethod? = null

        /** One instance serves every text view, as LinkMovementMethod.getInstance does. */
        fun getInstance(): MovementMethod {
            if (instance == null) instance = LongClickLinkMovementMethod()
            return instance!!
        }
    }
}
