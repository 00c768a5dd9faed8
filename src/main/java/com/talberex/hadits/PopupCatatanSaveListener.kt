/*
 * Handles the save button of the note popup: it closes the dialog, reads the current selection
 * range from the fragment's selectable text view, and cuts that substring out of its text. It
 * passes the substring and the typed etCatatan text to the activity's addCatatan, with a
 * PopupCatatanSaveCallback for the result.
 */
package com.talberex.hadits

import android.app.Dialog
import android.text.SpannableString
import android.view.View
import android.widget.EditText

internal class PopupCatatanSaveListener(
    private val dialog: Dialog,
    private val fragment: FragmentKitab
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()

        SpannableString(fragment.selectableTextView!!.getText())

        val start: Int = fragment.selectableTextView!!.getCursorSelection()!!.start

        val end: Int = fragment.selectableTextView!!.getCursorSelection()!!.end

        dialog.hide()


        val etCatatan: EditText = dialog.findViewById<EditText>(R.id.etCatatan)

        // substring throws if start is greater than end, so the range must run forward.
        val ms: String = fragment.selectableTextView!!.getText().toString().substring(start, end)

        fragment.mainActivity!!.addCatatan(
            fragment.imam,
            fragment.noHadits,
            ms,
            etCatatan.getText().toString(),
            0,
            PopupCatatanSaveCallback(fragment, etCatatan)
        )
    }
}
