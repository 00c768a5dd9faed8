/*
 * Cancels the dialog it was built with when the clicked view is tapped.
 */
package com.talberex.hadits

import android.app.Dialog
import android.view.View

class CancelClickListener(val dialog : Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.cancel()
    }
}
