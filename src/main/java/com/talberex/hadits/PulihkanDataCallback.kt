/*
 * Handles a string outcome for FragmentAccount: success hides the progress bar first; on exactly
 * "success" it shows a toast, dismisses the dialog, calls visibilityViewHapusAkun(false) and calls
 * checkStatusDelete last. Any other value shows a different toast and keeps the dialog open.
 */
package com.talberex.hadits

import android.app.Dialog
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

class PulihkanDataCallback(
    private val progressBar: ProgressBar,
    private val fragment: FragmentAccount,
    private val dialog: Dialog
) : CallbackContext() {
    override fun success(responeUndo: String?) {
        super.success(responeUndo)
        progressBar.visibility = View.GONE
        if(responeUndo=="success"){
            Toast.makeText(fragment.requireContext(), "Berhasil Pulihkan Data", Toast.LENGTH_SHORT)
                .show()
            dialog.dismiss()
            fragment.visibilityViewHapusAkun(false)
            fragment.checkStatusDelete()
         }else{
            Toast.makeText(fragment.requireContext(), "Gagal Pulihkan Data", Toast.LENGTH_SHORT)
                .show()
        }
    }
}
