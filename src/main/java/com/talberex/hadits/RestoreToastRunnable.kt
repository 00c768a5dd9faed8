/*
 * Shows toast_restore and then calls restartAcitivty(false), the same as the success branch of
 * RestoreResultCallback.
 */
package com.talberex.hadits

class RestoreToastRunnable(private val purchase: FragmentPurchase) : Runnable {
    override fun run() {
        purchase.activity_2!!.showToast(purchase.getString(R.string.toast_restore))
        purchase.activity_2!!.restartAcitivty(false)
    }
}
