/*
 * Same as HideMenuProRunnable; PurchaseAlertCallbackB posts it to the UI thread.
 */
package com.talberex.hadits

class HideMenuProRunnableB(private val purchase: FragmentPurchase) : Runnable {
    override fun run() {
        purchase.activity_2!!.hideMenuPro()
    }
}
