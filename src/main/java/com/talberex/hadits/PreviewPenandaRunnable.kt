/*
 * Applies saved penanda highlights to the hadith text views. For each row it picks the view whose
 * text holds the stored content and works out a character range, either from saved offsets or from
 * a text search. It prefers the Arabic view when the content is also found there, then sets a
 * PenandaSpan over that range. The fragment's startSelection and endSelection stay -1 when the
 * result has no rows.
 */
package com.talberex.hadits

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.Log

import org.json.JSONObject

class PreviewPenandaRunnable(private val fragment: FragmentKitab, private val result: JSONObject?) :
    Runnable {
    override fun run() {
        try {
            val span = PenandaSpan(fragment)
            fragment.startSelection = -1
            fragment.endSelection = -1

            // isNull is true for a missing or null "rows" key, and a null result yields null, so
            // both cases skip the loop.
            if (result?.isNull("rows") == false) {
                val jsonArray = result.optJSONArray("rows")

                (0 until jsonArray.length()).forEach { i ->
                    val data = jsonArray.optJSONObject(i)
                    val contentArab: Boolean

                    val sb: SpannableString
                    // SpannableString copies the chosen view's current text along with any spans
                    // already on it. The translation view is used when it contains the content,
                    // and the Arabic view otherwise.
                    if (fragment.textTerjemah!!.text.toString().indexOf(data.optString("content")) > -1) {
                        sb = SpannableString(fragment.textTerjemah!!.text)
                        contentArab = false
                    } else {
                        sb = SpannableString(fragment.textArab!!.text)
                        contentArab = true
                    }

                    Log.d(FragmentKitab.TAG, "Content ${data.optString("content")}")
                    var startSelection: Int
                    var endSelection: Int

                    // Saved offsets are used when startSelect is non-zero. A stored 0, or a
                    // missing key that optInt reads as 0, falls back to searching the text.
                    if (data.optInt("startSelect") != 0) {
                        startSelection = data.optInt("startSelect")
                        endSelection = data.optInt("endSelect")
                    } else {
                        // Example: content of length 5 found at index 12 gives 12..17. If it is
                        // not found, indexOf gives -1 and the range becomes -1..4.
                        startSelection = sb.toString().indexOf(data.optString("content"))
                        endSelection = startSelection + data.optString("content").length
                    }
                    Log.d(FragmentKitab.TAG, "Selection 1 $startSelection:$endSelection")

                    var isArab = contentArab
                    // A translation match moves to the Arabic view when indexOf finds the same
                    // content there at a positive index. This replaces any saved offsets.
                    if (!contentArab) {
                        var startIndex: Int

                        // Highlight in the Arabic text instead when the content also appears there
                        val text = fragment.textArab!!.text.toString()
                        startIndex = text.indexOf(data.optString("content"))

                        Log.d(FragmentKitab.TAG, "Arab $startIndex")
                        if (startIndex > 0) {
                            startSelection = startIndex
                            endSelection = startIndex + data.optString("content").length
                            isArab = true
                        }

                    }

                    // Clamping gives setSpan non-negative bounds, so a failed search's -1..4
                    // becomes 0..4.
                    if (startSelection < 0) startSelection = 0
                    if (endSelection < 0) endSelection = 0
                    Log.d(FragmentKitab.TAG, "Selection $startSelection:$endSelection")

                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted
                    // at either edge.
                    sb.setSpan(span, startSelection, endSelection, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    // These are overwritten on every row, so after the loop they hold the last
                    // applied range.
                    fragment.startSelection = startSelection
                    fragment.endSelection = endSelection
                    // LinkMovementMethod lets clickable spans receive taps. A transparent
                    // highlightColor hides the press highlight on the translation view.
                    if (isArab) {
                        fragment.textArab!!.text = sb
                        fragment.textArab!!.movementMethod = LinkMovementMethod.getInstance()
                        fragment.textArabMuallaqot?.movementMethod = LinkMovementMethod.getInstance()
                    } else {
                        fragment.textTerjemah!!.text = sb
                        fragment.textTerjemah!!.movementMethod = LinkMovementMethod.getInstance()
                        fragment.textTerjemah!!.highlightColor = Color.TRANSPARENT
                    }
                }
            }

            Log.d(FragmentKitab.TAG, "End Preview Penanda")
        } catch (e: Exception) {
            Log.e(FragmentKitab.TAG, e.stackTraceToString())
        }
    }
}
