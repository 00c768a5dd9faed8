/*
 * Closes the edit-note dialog, then hands control to the fragment's confirmDeleteNote step.
 */
package com.talberex.hadits

import android.app.Dialog
import android.view.View

class PopupEditCatatanDeleteListener(
    private val dialog: Dialog,
    private val fragment: FragmentKitab
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        fragment.confirmDeleteNote()
    }
}
