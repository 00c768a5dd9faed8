/*
 * A back-press callback, enabled from construction, that only logs each back press under
 * FragmentKitab.TAG.
 */
package com.talberex.hadits

import android.util.Log
import androidx.activity.OnBackPressedCallback

class BackPressLogCallback : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // Handle the back button event
        Log.e(FragmentKitab.TAG, "Back Pressed")
    }
}
