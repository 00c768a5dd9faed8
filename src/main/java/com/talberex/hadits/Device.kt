/*
 * Collects device and app details and packs them into a JSONObject through deviceInfo. Most values
 * are read live from Build, Settings.Secure and the PackageManager each time they are accessed,
 * and the token is whatever setToken last stored. Constructing a Device also copies the ANDROID_ID
 * into the companion's shared uuid, and deviceInfo reports that shared copy.
 */
package com.talberex.hadits

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import org.json.JSONObject

class Device(private val context: Context) {
    val platform = "Android"
    private var token: String? = null
    fun getToken(): String? {
        return token
    }

    fun setToken(token: String?) {
        this.token = token
    }

    /**
     * Returns the unique identifier for the device
     *
     * @return unique identifier
     */
    val uuid: String
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    val model: String
        get() = Build.MODEL
    val manufacturer: String
        get() = Build.MANUFACTURER

    /**
     * Returns the operating system version.
     *
     * @return OS version
     */
    val oSVersion: String
        get() = Build.VERSION.RELEASE
    val deviceInfo: JSONObject?
        get() {
            return try {
                val r = JSONObject()
                r.put("uuid", Companion.uuid)
                r.put("version", oSVersion)
                r.put("platform", platform)
                r.put("model", model)
                // org.json drops a key whose value is null, so until setToken is given a value the
                // result has no token entry.
                r.put("token", token)
                r.put("versiapp", applicationCurrentVersion)
                r.put("manufacturer", manufacturer)
                r
            } catch (e: Exception) {
                null
            }
        }

    val applicationCurrentVersion: String
        get() {
            val packageManager = context.packageManager
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // A null versionName is reported as "0".
            return packageInfo!!.versionName ?: "0"
        }

    companion object {
        /**
         * Returns the unique identifier for the device
         *
         * @return unique identifier
         */
        var uuid: String? = null
            private set
    }

    init {
        // The uuid on the right is the instance getter, so the shared value holds the ID read by
        // the most recently built Device.
        Companion.uuid = uuid
    }
}
