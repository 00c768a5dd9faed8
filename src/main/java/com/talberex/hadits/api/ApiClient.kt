/*
 * Creates Retrofit instances on one shared OkHttpClient and caches them by base URL. Each base URL
 * is worked out at call time from App.serverSetting. If that setting changes while the app runs,
 * later calls get a client for the new URL, and the earlier clients stay cached under their old
 * URLs.
 */
package com.talberex.hadits.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.talberex.hadits.App
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit clients of the app's two form/JSON APIs: the hadith API (ApiInterface) and
 * the OpenPanel tracker (ApiInterfaceOpenPanel). With the server setting (App.serverSetting) both
 * go to that server as `<server>/<host>/`, the way every other address of the app does.
 */
object ApiClient {
    private const val HADITS_HOST = "api.hadits-retrofit.example"
    private const val OPEN_PANEL_HOST = "api.openpanel.example"

    /** Clients by base URL, so a changed server setting gets a client of its own. */
    private val clients = HashMap<String, Retrofit>()

    /**
     * Shared by Retrofit and by RemoteRepository's plain JSON posts. Timeouts follow the other
     * requests of the app (15 s).
     */
    val httpClient: OkHttpClient by lazy {
        // Built once on first use and reused by every client and raw request, so all of them share
        // one connection pool.
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /** The hadith API's base URL, ending with a slash. */
    fun baseUrl(): String = baseUrl(HADITS_HOST)

    fun getClient(context: Context): Retrofit = client(baseUrl(HADITS_HOST))

    fun getClientOpenPanel(context: Context): Retrofit = client(baseUrl(OPEN_PANEL_HOST))

    private fun baseUrl(host: String): String =
        App.serverSetting()?.let { "$it/$host/" } ?: "https://$host/"

    /**
     * Responses are handed to the callers' Callbacks on the main thread, as on a device, so they
     * can touch views directly.
     */
    @Synchronized
    private fun client(baseUrl: String): Retrofit = clients.getOrPut(baseUrl) {
        // One main-thread Handler per client, created only when its URL is first seen.
        val mainThread = Handler(Looper.getMainLooper())
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .callbackExecutor { mainThread.post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
