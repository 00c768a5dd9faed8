/*
 * Reports the pro re-check that queryPurchases requests. If MainActivity is pro, it shows a
 * success toast. Otherwise it shows a not-available dialog, but only when fromInit is false,
 * meaning the user started the restore.
 */
package com.talberex.hadits

internal class RestoreQueryCallback(val subscription: FragmentSubscription) : SQLiteCallback() {

    override fun success() {
        super.success()

            if (subscription.mainActivity!!.isPro) {
                subscription.mainActivity?.runOnUiThread { subscription.mainActivity?.showToast(subscription.getString(R.string.restore_success)) }

            } else {
                if(!subscription.fromInit)
                subscription.mainActivity?.runOnUiThread { subscription.mainActivity?.showMessage(subscription.getString(R.string.tidak_tersedia), subscription.getString(R.string.restore_failed, subscription.mainActivity?.userLocalData!!.userLoggedIn)) }
            }
    }
}
