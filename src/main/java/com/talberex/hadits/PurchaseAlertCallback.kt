/*
 * On success, queues hideMenuPro and then PurchaseSuccessRunnableC on the UI thread. Errors go
 * only to the base handler.
 */
package com.talberex.hadits

class PurchaseAlertCallback(private val purchase: FragmentPurchase) : CallbackContext() {
    override fun error(msg: String?) {
        super.error(msg)
    }

    override fun success() {
        purchase.activity_2!!.runOnUiThread(HideMenuProRunnable(purchase))
        purchase.activity_2!!.runOnUiThread(PurchaseSuccessRunnableC(purchase))
    }
}
