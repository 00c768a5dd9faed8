/*
 * Listens for the Play services security provider install: a failure is logged at info level with
 * its error code, the intent is unused, and success does nothing.
 */
package com.talberex.hadits

import android.content.Intent
import android.util.Log
import com.google.android.gms.security.ProviderInstaller

class SslProviderInstallListener : ProviderInstaller.ProviderInstallListener {
    override fun onProviderInstallFailed(errorCode: Int, intent: Intent?) {
        Log.i(
            "Hadits",
            "Provider install failed ($errorCode) : SSL Problems may occurs"
        )
    }

    override fun onProviderInstalled() {}
}
