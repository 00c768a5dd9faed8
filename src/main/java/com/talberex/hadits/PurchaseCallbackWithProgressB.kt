/*
 * Same flow as PurchaseCallbackWithProgress, but success finishes with PurchaseSuccessRunnableB.
 * Only the error path hides the progress bar.
 */
package com.talberex.hadits

class PurchaseCallbackWithProgressB(private val purchase: FragmentPurchase) : CallbackContext() {
    override fun error(msg: String?) {
        super.error(msg)
        purchase.visibilityProgressBar(false)
    }

    override fun success() {
        purchase.activity_2!!.runOnUiThread { purchase.activity_2!!.hideMenuPro() }
        purchase.activity_2!!.runOnUiThread(PurchaseSuccessRunnableB(purchase))
    }
}
