/*
 * Logs the share insert's outcome through MainActivity.ErrorLog under one tag, as berhasil or
 * gagal.
 */
package com.talberex.hadits

class InsertShareCallback(val activity: MainActivity) : CallbackContext() {
    override fun success() {
        activity.ErrorLog("trackdcopyuser","berhasil")

    }
    override fun error(errorMessage: String?) {
        // The base error handling runs before the failure is logged.
        super.error(errorMessage)
        activity.ErrorLog("trackdcopyuser","gagal")

    }

}
