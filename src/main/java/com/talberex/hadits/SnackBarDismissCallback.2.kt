/*
 * Snackbar callback whose dismiss handler only defers to the base implementation.
 */
package com.talberex.hadits

import com.google.android.material.snackbar.Snackbar

class SnackBarDismissCallback() : Snackbar.Callback() {
    override fun onDismissed(snackbar: Snackbar, event: Int) {
        super.onDismissed(snackbar, event)
    }
}
