/*
 * Handles a string outcome for FragmentAccount: success hides the progress bar first, then on
 * exactly "success" calls visibilityViewHapusAkun(false) and dismisses the dialog, while any other
 * value, null included, shows a toast and leaves the dialog open.
 */
package com.talberex.hadits

import android.app.Dialog
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

class HapusSekarangCallback(
    private val progressBar: ProgressBar,
    private val fragment: FragmentAccount,
    private val dialog: Dialog
) : CallbackContext() {
    override fun success(responeValue: String?) {
        super.success(responeValue)
        progressBar.visibility = View.GONE
        if (responeValue == "success") {
            fragment.visibilityViewHapusAkun(false)
            dialog.dismiss()
        } else {
            Toast.makeText(
                fragment.requireContext(),
                "Gagal Menghapus Akun",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
