/*
 * Shows the inflated popup_layout as a floating window near a touch point and keeps it on screen
 * and below the status and action bars. The view is inflated once in the constructor and handed to
 * the callback, so the caller can wire up its buttons before any showPopup call. showPopup stores
 * the text view and positions the window, hide dismisses it, and share starts an ACTION_SEND
 * activity with the given text.
 */
package com.talberex.hadits

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow

class SelectionPopupWindow(private val context: Context, layout: FrameLayout?, cb: CallbackContext) {

    private val popup: PopupWindow
    private var textView: SelectableTextView? = null
    val popUpView: View


    init {
        val layoutInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        popUpView = layoutInflater.inflate(R.layout.popup_layout, layout, false)

        popup = PopupWindow(context.applicationContext)
        popup.height = WindowManager.LayoutParams.WRAP_CONTENT
        popup.width = WindowManager.LayoutParams.WRAP_CONTENT
        // With clipping off, the window can be placed partly off screen, so showPopup clamps the
        // position itself.
        popup.isClippingEnabled = false
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.contentView = popUpView
        cb.success(popUpView)

    }


    /**
     * Looks up the platform status_bar_height dimension by name and returns 0 when that resource
     * isn't found.
     */
    fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        Log.d("SB", "Statubar height $result")
        return result
    }

    fun showPopup(vw: View?, x: Int, y: Int, textView: SelectableTextView?) {
        Log.d("SelectionPopUpWindow", "ShowPopup onScroll point to x:$x, y:$y")
        this.textView = textView
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val screenWidth = size.x
        val TypedArray = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val h = TypedArray.getDimension(0, 0f).toInt()
        // Shift the popup left of the touch point and keep it inside the screen width
        var paramX = x - 343
        // Lifts the popup by two action-bar heights so it sits above the touched line: with h=56
        // and y=400, paramY is 288.
        val paramY = y - (h * 2)
        // On a 1080 px wide screen, x=500 gives paramX=157, and x=900 trips this check (1243>1080)
        // so paramX=374. x=200 gives -143, which the next check replaces with 200.
        if (x + 343 > screenWidth) {
            paramX = screenWidth - 706
        }
        if (paramX < 0) {
            paramX = x
        }

        Log.d("PopupWindow:ShowPopup", "onScroll SPosition point to x:$paramX, y:$paramY, h:$h, w:686, paramHeight:$h, statubar: ${getStatusBarHeight()}")
        val OffsetLocation = IntArray(2)
        popup.contentView.getLocationOnScreen(OffsetLocation)

        // If the popup would sit above the status bar plus the action bar, it is pinned just below
        // them instead.
        if (paramY < getStatusBarHeight() + h) {
            popup.showAtLocation(vw, Gravity.NO_GRAVITY, paramX, getStatusBarHeight() + h)
        } else {
            popup.showAtLocation(vw, Gravity.NO_GRAVITY, paramX, paramY)

        }
    }

    fun hide() {
        popup.dismiss()
    }

    fun share(textMsg: String?) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        sendIntent.putExtra(Intent.EXTRA_TEXT, textMsg)
        sendIntent.type = "text/plain"
        context.startActivity(sendIntent)
    }
}
