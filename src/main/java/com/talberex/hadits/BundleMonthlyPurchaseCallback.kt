/*
 * Handles the result of a bundle monthly purchase. On success it hides the pro menu, goes back and
 * shows a success message on MainActivity's UI thread. Errors use CallbackContext's own handling.
 */
package com.talberex.hadits

internal class BundleMonthlyPurchaseCallback(private val subscription: FragmentSubscription): CallbackContext() {
    override fun error(errMessage: String?) {
        super.error(errMessage)
    }

    override fun success() {
        subscription.mainActivity?.runOnUiThread { subscription.mainActivity?.hideMenuPro() }
        subscription.mainActivity?.runOnUiThread {
            subscription.mainActivity?.onBackPressed()
            subscription.mainActivity?.showMessage(
                "Purchase",
                subscription.getString(R.string.purchase_success)
            )
        }
    }
}
