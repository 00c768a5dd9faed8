/*
 * Calls hideMenuPro on activity_2; PurchaseAlertCallback posts it with runOnUiThread.
 */
package com.talberex.hadits

class HideMenuProRunnable(private val purchase: FragmentPurchase) : Runnable {
    override fun run() {
        purchase.activity_2!!.hideMenuPro()
    }
}
