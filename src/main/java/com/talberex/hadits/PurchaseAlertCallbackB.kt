/*
 * Mirrors PurchaseAlertCallback: on success it queues HideMenuProRunnableB and then
 * PurchaseSuccessRunnableD. Errors reach only the base handler.
 */
package com.talberex.hadits

class PurchaseAlertCallbackB(private val purchase: FragmentPurchase) : CallbackContext() {
    override fun error(msg: String?) {
        super.error(msg)
    }

    override fun success() {
        purchase.activity_2!!.runOnUiThread(HideMenuProRunnableB(purchase))
        purchase.activity_2!!.runOnUiThread(PurchaseSuccessRunnableD(purchase))
    }
}
