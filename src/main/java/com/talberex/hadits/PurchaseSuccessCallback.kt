/*
 * After the purchase query succeeds, checks activity.isPro() and reports 1 or 0 to the optional
 * callback, showing a restore or restore-failed toast on the UI thread.
 */
package com.talberex.hadits

class PurchaseSuccessCallback(val activity: MainActivity, val callback: CallbackContext?) :
    SQLiteCallback() {
    override fun success() {
        super.success()
        activity.isPro().run {
            if (this) {
                activity.runOnUiThread { activity.showToast(activity.getString(R.string.toast_restore)) }
                // A null callback only skips the report, and the toast still appears.
                callback?.success(1)
            } else {
                callback?.success(0)
                activity.runOnUiThread {
                    activity.showToast(activity.getString(R.string.restore_failed))
                }
            }
        }
    }
}
