/*
 * Saves an edited note: it closes the dialog, reads the etCatatan text and calls the activity's
 * editCatatan for the fragment's imam and noHadits, passing a PopupEditCatatanSuccessCallback to
 * run on success.
 */
package com.talberex.hadits

import android.app.Dialog
import android.view.View
import android.widget.EditText

class PopupEditCatatanSaveListener(
    private val dialog: Dialog,
    private val fragment: FragmentKitab
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any exception, such as a null mainActivity, is only printed, so the click does nothing.
        try {
            dialog.dismiss()
            if (dialog != null) {
                dialog.hide()
            }

            val editor: EditText = dialog.findViewById<EditText>(R.id.etCatatan)

            fragment.mainActivity!!.editCatatan(fragment.imam, fragment.noHadits, "", editor.text.toString(),
                0,PopupEditCatatanSuccessCallback(fragment, editor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
