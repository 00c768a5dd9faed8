/*
 * Calls onBackPressed on activity_2 first, then shows a "Purchase" message with the
 * purchase_success string.
 */
package com.talberex.hadits

class PurchaseSuccessRunnable(private val purchase: FragmentPurchase) : Runnable {
    override fun run() {
        purchase.activity_2!!.onBackPressed()
        purchase.showMessage(
                "Purchase",
                purchase.getString(R.string.purchase_success)
        )
    }
}
