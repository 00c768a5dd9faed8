/*
 * After a successful delMarkah, logs and posts PreviewUnmarkSuccessRunnable to the UI thread.
 */
package com.talberex.hadits

import android.util.Log

class PreviewUnmarkCallback(private val fragment: FragmentKitab) : CallbackContext() {
    override fun success() {
        Log.d(FragmentKitab.TAG, "succes remove markah")
        fragment.mainActivity!!.runOnUiThread(PreviewUnmarkSuccessRunnable(fragment))
    }
}
