/*
 * Only when the server setting is present, installs a process-wide URL stream handler factory,
 * once. It sends https through LocalServerHandler and returns null for other protocols, so they
 * keep the default handler. The address is rewritten at open time. The class also owns the one
 * HaditsRemoteConfig handed out by getRemoteConfig.
 */
package com.talberex.hadits

import android.app.Application

import java.io.IOException
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

/**
 * The application. When the setting `hadits.server` (a system property such as
 * http://127.0.0.1:8080) is given, every https address the app fetches goes to that server
 * instead, as `<server>/<original host><original path>`; without it the addresses in the code stay.
 */
class App : Application() {
    private val remoteConfig = HaditsRemoteConfig()

    override fun onCreate() {
        super.onCreate()
        if (serverSetting() != null && !handlerInstalled) {
            try {
                // The JVM accepts a factory only once and throws an Error on a second call. That
                // Error is caught, and the flag is set either way, so later onCreate calls skip
                // the attempt.
                URL.setURLStreamHandlerFactory { protocol -> if (protocol == "https") LocalServerHandler() else null }
            } catch (e: Error) {
                // already installed in this process
            }
            handlerInstalled = true
        }
    }

    fun getRemoteConfig(): HaditsRemoteConfig = remoteConfig

    private class LocalServerHandler : URLStreamHandler() {
        override fun openConnection(url: URL): URLConnection {
            // The setting is read again on every open. If it has been cleared, opening fails with
            // IOException.
            val server = serverSetting() ?: throw IOException("no server for $url")
            return URL("$server/${url.host}${url.file}").openConnection()
        }
    }

    companion object {
        private var handlerInstalled = false

        /** The server that stands in for every address in the code, or null to use them as they are. */
        @JvmStatic
        fun serverSetting(): String? = System.getProperty("hadits.server")
    }
}
