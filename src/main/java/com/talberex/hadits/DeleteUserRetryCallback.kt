/*
 * Receives a string outcome: success hides the progress bar first, dismisses the dialog only on
 * exactly "success", and for any other value, null included, shows a toast and keeps the dialog
 * open.
 */
package com.talberex.hadits

import android.app.Dialog
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

class DeleteUserRetryCallback(
    private val progressBar: ProgressBar,
    private val dialog: Dialog,
    private val fragment: FragmentAccount
) : CallbackContext() {
    override fun success(responeValue: String?) {
        super.success(responeValue)
        progressBar.visibility = View.GONE
        if (responeValue == "success") {
            dialog.dismiss()
        } else {
            Toast.makeText(fragment.requireContext(), "Gagal Menghapus Akun", Toast.LENGTH_SHORT)
                .show()
        }
    }
}
