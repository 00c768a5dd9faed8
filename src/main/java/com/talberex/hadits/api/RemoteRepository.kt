/*
 * Wraps the hadith API for the app, and every request carries the authorization header built fresh
 * from the manifest. Retrofit calls are enqueued, and their outcome goes through relay to a
 * CallbackContext. The raw JSON calls run as coroutines on Dispatchers.IO and hand back a Deferred
 * for the caller to await. FetchDataShowReferensi only builds a request body for
 * postJSONInBackground and sends nothing itself.
 */
package com.talberex.hadits.api

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.talberex.hadits.CallbackContext
import com.talberex.hadits.api.response.GetHaditsAudioResponse
import com.talberex.hadits.api.response.MappingByImamResponse
import com.talberex.hadits.RestorePurchaseResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The app's calls on the hadith API: Retrofit calls through [apiInterface], whose answers go to a
 * CallbackContext (success with the parsed body, error with a message), and plain JSON posts for
 * the endpoints ApiInterface does not model.
 */
class RemoteRepository(private val context: Context, private val apiInterface: ApiInterface) {

    /**
     * The Authorization header: the API key from the manifest meta-data "keyValue" with the
     * "token " prefix, as ServerSearchRequest sends it.
     */
    private val authorization: String
        get() {
            // Read again on every access; a missing meta-data entry or a failed lookup leaves the
            // key empty, which gives just "token ".
            val key = try {
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    .metaData?.get("keyValue")?.toString() ?: ""
            } catch (e: Exception) {
                ""
            }
            // Example: a meta-data value abc gives the header value "token abc".
            return "token $key"
        }

    /**
     * Asks for the audio files of a hadith. callback.success gets the GetHaditsAudioResponse
     * (null when the server sent no body), callback.error the failure's message.
     */
    fun getHaditsAudio(kategori: String, imam: String, nohdt: String, callback: CallbackContext) {
        // Returns at once; callback is called later through relay.
        apiInterface.getHaditsAudio(authorization, kategori, imam, nohdt).enqueue(relay(callback))
    }

    /**
     * Asks for the newer bab, kitab and tema data of one imam than versionData. callback.success
     * gets the MappingByImamResponse, callback.error the failure's message.
     */
    fun getDataMapingByImam(imam: String, versionData: Int, callback: CallbackContext) {
        apiInterface.getDataMapingByImam(authorization, imam, versionData).enqueue(relay(callback))
    }

    /** The Play Store purchases the server knows for an e-mail; the caller enqueues the call. */
    fun fetchPlaystorePurchase(email: String): Call<RestorePurchaseResponse?>? =
        apiInterface.fetchPlaystorePurchase(authorization, email)

    /**
     * Sends json to the hadith API's path with the given HTTP method and parses the answer. The
     * result is null when the request fails or the answer is not a JSON object.
     */
    fun postJSONInBackground(path: String, json: JSONObject, method: String): Deferred<JSONObject?> =
        CoroutineScope(Dispatchers.IO).async {
            try {
                // The body is always the JSON text with a UTF-8 JSON content type, whatever method
                // is given.
                val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
                // A leading slash on path is dropped so that it joins the base URL's trailing one:
                // "/x" and "x" both give the base URL followed by x.
                val request = Request.Builder()
                    .url(ApiClient.baseUrl() + path.trimStart('/'))
                    .header("Authorization", authorization)
                    .method(method, body)
                    .build()
                // execute blocks until the answer arrives, which is why this runs on the IO
                // dispatcher; use closes the response afterwards.
                ApiClient.httpClient.newCall(request).execute().use { response ->
                    val text = response.body()?.string()
                    // An HTTP error, an empty body, or text that is not a JSON object (JSONObject
                    // throws, and the catch below handles it) all end as null.
                    if (response.isSuccessful && text != null) JSONObject(text) else null
                }
            } catch (e: Exception) {
                Log.d("Hadits", "postJSONInBackground $path: ${e.message}")
                null
            }
        }

    /** Hands a Retrofit answer to a CallbackContext: the body on HTTP success, else the error. */
    private fun <T> relay(callback: CallbackContext): Callback<T> = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // Success means a 2xx code. The body may still be null, and success is called with it
            // as it is.
            if (response.isSuccessful) {
                callback.success(response.body() as Any?)
            } else {
                // Example: a 404 answer whose reason phrase is Not Found gives the message "HTTP
                // 404 Not Found".
                callback.error("HTTP ${response.code()} ${response.message()}")
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Network failures and body conversion errors land here; an exception without a
            // message falls back to its toString.
            callback.error(t.message ?: t.toString())
        }
    }

    /**
     * The request body of showReferensiStandard for one hadith: the imam key and the hadith
     * number, as postJSONInBackground sends them.
     */
    class FetchDataShowReferensi(private val imam: String, private val nohdt: String) {
        /**
         * Builds the body only, and nothing suspends, so await returns at once. Both values are
         * strings: imam x and nohdt 12 give {"imam":"x","nohdt":"12"}.
         */
        suspend fun await(): JSONObject? = JSONObject().put("imam", imam).put("nohdt", nohdt)
    }
}
