/*
 * A clickable span that acts only when the fragment's startSelection is above -1. On a click it
 * hides the popup window, sets isShowing and reveals the popup's delete button.
 */
package com.talberex.hadits

import android.util.Log
import android.view.View
import android.widget.ImageView

class PreviewHaditsTouchableSpan(private val fragment: FragmentKitab) :
    FragmentKitab.TouchableSpan(-0xdededf, 0, -0x521e0b) {
    override fun onClick(widget: View) {
        Log.d(FragmentKitab.TAG, "Clicked ")

        if (fragment.startSelection > -1) {
            fragment.popupWindow!!.hide()
            val btnDel: ImageView = fragment.popupWindow!!.popUpView.findViewById<ImageView>(R.id.btnDel)
            fragment.isShowing = true
            btnDel.visibility = View.VISIBLE
        }
    }
}
