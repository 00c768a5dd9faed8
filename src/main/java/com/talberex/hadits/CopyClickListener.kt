/*
 * Copies the current cursor selection of the selectable text view through insertCopyUser, tagged
 * with imam and noHadits. Any exception is printed and reported with a copy-failed toast.
 */
package com.talberex.hadits

import android.view.View
import android.widget.Toast

class CopyClickListener(private val kitab: FragmentKitab) : View.OnClickListener {
    override fun onClick(v: View) {
        try {
            var start = kitab.selectableTextView!!.cursorSelection!!.start
            var end = kitab.selectableTextView!!.cursorSelection!!.end
            // Negative bounds are clamped to 0 and backward ranges are swapped, so start 9 and end
            // 3 copy characters 3 to 9.
            if (end < 0) end = 0
            if (start < 0) start = 0
            var txtSelected: String
            txtSelected = if (start > end) kitab.selectableTextView!!.text.subSequence(end, start).toString() else kitab.selectableTextView!!.text.subSequence(start, end).toString()
            kitab.insertCopyUser(txtSelected, kitab.imam ?: "", kitab.noHadits.toString(), false)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(kitab.context, kitab.getString(R.string.copy_failed), Toast.LENGTH_SHORT).show()
        }
    }
}
