/*
 * When the call reports success, runs DeleteUiRunnable on the main activity's UI thread.
 */
package com.talberex.hadits

import android.widget.ImageView

class DeleteCallback(private val kitab: FragmentKitab,
                              private val btnDel: ImageView) : CallbackContext() {

    override fun success() {
        kitab.mainActivity!!.runOnUiThread(DeleteUiRunnable(kitab, btnDel))
    }
}
