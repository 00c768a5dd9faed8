/*
 * Turns the current selection in selectableTextView into a stored highlight. It copies the text
 * into a SpannableString, reads the selection bounds, hides the popup and cursor, and extracts the
 * selected substring. It then calls addPenanda with the fragment's imam and noHadits, the bounds
 * and a type code, and passes a HighlightCallback that holds the same bounds and spannable. Any
 * failure, including selection bounds outside the text, is printed and shown in a toast.
 */
package com.talberex.hadits

import android.text.SpannableString
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

class HighlightClickListener(private val kitab: FragmentKitab) : View.OnClickListener {

    override fun onClick(v: View) {
        try {
            val spannable = SpannableString(kitab.selectableTextView!!.text)
            val start: Int = kitab.selectableTextView!!.cursorSelection!!.start
            val end: Int = kitab.selectableTextView!!.cursorSelection!!.end
            kitab.popupWindow!!.hide()
            kitab.selectableTextView!!.hideCursor()
            val penanda: String = kitab.selectableTextView!!
                .text.subSequence(start, end).toString()
            // "1" marks a highlight in the Arabic text, "0" in the translation
            val jenisPenanda: String = if (kitab.selectableTextView === kitab.textArab) "1" else "0"

            (kitab.localView!!.findViewById<View>(R.id.frKitab) as FrameLayout).rootView.invalidate()
            Log.d("txthighlight", "ini masuk $penanda")
            // The fixed 0 is passed unchanged, and the bounds are also handed to the callback so
            // it can style the copied spannable.
            kitab.mainActivity!!.addPenanda(kitab.imam, kitab.noHadits, penanda.toString(),
                start, end, 0, jenisPenanda,
                HighlightCallback(kitab,
                    start,
                    end,
                    spannable
                ))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(kitab.context,
                "Gagal Highligh ${e.stackTraceToString()}",
                Toast.LENGTH_SHORT).show()
        }
    }
}
