/*
 * Same steps as PurchaseSuccessRunnable: back navigation, then the success message.
 * PurchaseAlertCallback queues it.
 */
package com.talberex.hadits

class PurchaseSuccessRunnableC(private val purchase: FragmentPurchase) : Runnable {
    override fun run() {
        purchase.activity_2!!.onBackPressed()
        purchase.showMessage(
                "Purchase",
                purchase.getString(R.string.purchase_success)
        )
    }
}
