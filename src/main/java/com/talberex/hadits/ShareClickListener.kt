/*
 * Opens popupPilihanShare with the text between the cursor selection bounds, then logs a "Share"
 * event through gaLogEvent.
 */
package com.talberex.hadits

import android.view.View

class ShareClickListener(private val kitab: FragmentKitab) : View.OnClickListener {
    override fun onClick(v: View) {
        try {
            val start = kitab.selectableTextView!!.cursorSelection!!.start
            val end = kitab.selectableTextView!!.cursorSelection!!.end
            // A backward or negative range throws inside subSequence. The catch then prints it,
            // and nothing is shared or logged.
            val txtSelected = kitab.selectableTextView!!.text.subSequence(start, end).toString()
            kitab.popupPilihanShare(txtSelected)
            kitab.mainActivity!!.gaLogEvent("Share", kitab.imam, "" + kitab.noHadits, "", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
