/*
 * Resets two MainActivity flags to false before calling queryPurchases, so the query starts with
 * both flags cleared.
 */
package com.talberex.hadits

class ResetMainActivityRunnable(
    private val fragment: FragmentAccount
) : Runnable {
    override fun run() {
        fragment.mainActivity!!.sudahAlertInGrace = false
        fragment.mainActivity!!.isDoneCheckInApp = false
        fragment.mainActivity!!.queryPurchases()
    }
}
