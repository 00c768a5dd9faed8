/*
 * Handles a restore result. A result of 1 counts as success; any other value, including 0, counts
 * as failure.
 */
package com.talberex.hadits

class RestoreResultCallback(private val purchase: FragmentPurchase) : CallbackContext() {
    override fun success(result: Int) {
        // Example: result 1 shows toast_restore and calls restartAcitivty(false). Result 0 or 2
        // shows an alert built from menu_info and restore_failed.
        if (result == 1) {
            purchase.activity_2!!.showToast(purchase.getString(R.string.toast_restore))
            purchase.activity_2!!.restartAcitivty(false)
        } else {
            purchase.activity_2!!.showAlert(
                purchase.getString(R.string.menu_info),
                purchase.getString(R.string.restore_failed, purchase.userLocalData!!.loggedUser.username)
            )
        }
    }
}
