/*
 * A touchable highlight span. When clicked while the FragmentKitab's startSelection is above -1,
 * it hides the popup window, makes btnDel visible and sets isShowing.
 */
package com.talberex.hadits

import android.view.View
import android.widget.ImageView

class ActionItemHighlightSpan(private val kitab: FragmentKitab) : FragmentKitab.TouchableSpan(-0xdededf, 0, -0x521e0b) {
    override fun onClick(widget: View) {
        if (kitab.startSelection > -1) {
            kitab.popupWindow!!.hide()
            val btnDel = kitab.popupWindow!!.popUpView.findViewById<View>(R.id.btnDel) as ImageView
            btnDel.visibility = View.VISIBLE
            kitab.isShowing = true
        }
    }
}
