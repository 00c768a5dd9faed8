/*
 * Hides the progress bar, then resets sudahAlertInGrace and isDoneCheckInApp to false before
 * queryPurchases runs.
 */
package com.talberex.hadits

class RestorePurchasesRunnable(private val purchase: FragmentPurchase) : Runnable {
    override fun run() {
        purchase.visibilityProgressBar(false)
        purchase.activity_2!!.sudahAlertInGrace = false
        purchase.activity_2!!.isDoneCheckInApp = false
        purchase.queryPurchases()
    }
}
