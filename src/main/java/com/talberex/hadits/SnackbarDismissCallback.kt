/*
 * Snackbar callback that only forwards onDismissed to the base implementation.
 */
package com.talberex.hadits

import com.google.android.material.snackbar.Snackbar

class SnackbarDismissCallback : Snackbar.Callback() {
    override fun onDismissed(snackbar: Snackbar, event: Int) {
        super.onDismissed(snackbar, event)
    }
}
