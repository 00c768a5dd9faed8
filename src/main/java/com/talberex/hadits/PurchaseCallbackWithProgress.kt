/*
 * Ends a purchase attempt. On error, the base handler runs and then the progress bar is hidden. On
 * success, hideMenuPro and then PurchaseSuccessRunnable run on the UI thread.
 */
package com.talberex.hadits

class PurchaseCallbackWithProgress(private val purchase: FragmentPurchase) : CallbackContext() {
    override fun error(msg: String?) {
        super.error(msg)
        purchase.visibilityProgressBar(false)
    }

    override fun success() {
        purchase.activity_2!!.runOnUiThread { purchase.activity_2!!.hideMenuPro() }
        purchase.activity_2!!.runOnUiThread(PurchaseSuccessRunnable(purchase))
    }
}
