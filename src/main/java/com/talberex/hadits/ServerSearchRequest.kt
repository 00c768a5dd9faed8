/*
 * Sends one JSON POST request per call to a server path chosen by a method name, then reports the
 * outcome to a CallbackContext. CallDataInBackground starts a new CallDataAsynchTask. Its
 * doInBackground maps the positional JSONArray entries to named JSON fields for that path and
 * calls performPostCall. performPostCall reads an API key from the app manifest meta-data, sets
 * headers and timeouts, writes the body and reads the reply. performPostCall sets the task's
 * connected flag, and logError saves an exception message in errorMsg; onPostExecute reads both to
 * choose between success and error on the callback.
 */
package com.talberex.hadits

import android.content.Context
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HostnameVerifier
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the Context that the inner task uses to look up the application's manifest meta-data when
 * it builds each request.
 */
class ServerSearchRequest(val ctx: Context) {

    /**
     * Each call builds a new task, so connected and errorMsg never carry over between requests.
     * The name must equal one of the exact path strings tested in doInBackground, slashes
     * included, or no request is sent and the callback receives an error.
     */
    fun CallDataInBackground(array: JSONArray?, name: String?, userCallback: CallbackContext) {
        Log.d("trackdmtdname","name "+name)
        // execute() runs doInBackground on a worker thread and onPostExecute back on the main
        // thread; a task object can run only once.
        CallDataAsynchTask(array, name, userCallback).execute()
    }

    /**
     * Declared inner so that performPostCall can reach the outer ctx. The three constructor values
     * fix the array, path and callback for this single run.
     */
    inner class CallDataAsynchTask(private var parameter: JSONArray?,
                                   private var methodname: String?,
                                   private var userCallback: CallbackContext) : AsyncTask<Void, Void, JSONObject>() {
        /**
         * logError fills this with the exception message. performPostCall resets it at the start
         * of every connection attempt, and onPostExecute appends it to the error text.
         */
        private var errorMsg: String? = ""
        /**
         * Becomes true only when the server answers HTTP 200. It stays false on any other status,
         * on an exception before the reply is read, and when no branch matches, which sends
         * onPostExecute to the error callback.
         */
        private var connected = false

        /**
         * Each branch reads fixed positions of parameter, so the caller must supply the array in
         * that branch's order. A missing index or a null array throws; the outer catch logs it,
         * hasil stays an empty object and connected stays false.
         */
        protected override fun doInBackground(vararg params: Void): JSONObject {
            var hasil = JSONObject()
            var param = JSONObject()
            try {
                if (methodname=="/search/") {
                    // Search expects six entries: query sentence, user email, language, then the
                    // three method flags at indices 3 to 5.
                    param.put("kalimatpencarian", parameter!!.getString(0))
                    param.put("useremail", parameter!!.getString(1))
                    param.put("bahasa", parameter!!.getString(2))
                    param.put("metodeexact", parameter!!.getString(3))
                    param.put("metodeprepro", parameter!!.getString(4))
                    param.put("metodealldata", parameter!!.getString(5))

                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                    Log.d("inisertverssearch3", "" + hasil.toString())
                }
                else if (methodname=="/KalimatPencarianKlikHadis/"){
                    param.put("kalimatpencarian", parameter!!.getString(0))
                    param.put("imam", parameter!!.getString(1))
                    param.put("nohdt", parameter!!.getString(2))

                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                    Log.d("inisertverssearch4", "" + hasil.toString())
                }
                else if (methodname=="/bacahadist/"){
                    param.put("useremail", parameter!!.getString(0))
                    param.put("imam", parameter!!.getString(1))
                    param.put("nohdt", parameter!!.getString(2))
                    // With more than four entries the layout is email, imam, number, category,
                    // filename, title. With exactly four, index 3 is the filename, the category
                    // defaults to text and the title is blank.
                    if (parameter!!.length()>4){
                        param.put("categorycontent", parameter!!.getString(3))
                        param.put("filename", parameter!!.getString(4))
                        param.put("title", parameter!!.getString(5))
                    }
                    else{
                        param.put("filename", parameter!!.getString(3))
                        param.put("categorycontent", "text")
                        param.put("title","")
                    }

                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                    Log.d("inisertbacahadis", "" + hasil.toString())

                }
                else if (methodname=="/sharecontent/"){
                    // This path and several below send the email under the key usermail, while
                    // search, bacahadist, catatanhadist and bookmarkhadist use useremail.
                    param.put("usermail", parameter!!.getString(0))
                    param.put("imam", parameter!!.getString(1))
                    param.put("nohdt", parameter!!.getString(2))
                    param.put("categorycontent", parameter!!.getString(3))
                    param.put("filename", parameter!!.getString(4))
                    param.put("sosialmedia", parameter!!.getString(5))
                    param.put("title", parameter!!.getString(6))

                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)

                }
                else if (methodname=="/ApiCeklockcopyuser"){
                    param.put("usermail", parameter!!.getString(0))
                    param.put("device_id", parameter!!.getString(1))
                    param.put("ispro", parameter!!.getString(2))

                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                }
                else if (methodname=="/MonitorCopyApiView"){
                    param.put("usermail", parameter!!.getString(0))
                    param.put("imam", parameter!!.getString(1))
                    param.put("nohdt", parameter!!.getString(2))
                    param.put("tekscopy", parameter!!.getString(3))
                    param.put("ispro", parameter!!.getString(4))
                    param.put("device_id", parameter!!.getString(5))

                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                }
                else if (methodname=="/ApiCeklockplayuser"){
                    param.put("usermail", parameter!!.getString(0))
                    param.put("device_id", parameter!!.getString(1))
                    param.put("ispro", parameter!!.getString(2))

                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                }
                else if (methodname=="/MonitorPlayApiView"){
                    param.put("usermail", parameter!!.getString(0))
                    param.put("imam", parameter!!.getString(1))
                    param.put("nohdt", parameter!!.getString(2))
                    param.put("bahasa", parameter!!.getString(3))
                    param.put("kategori", parameter!!.getString(4))
                    param.put("ispro", parameter!!.getString(5))
                    param.put("device_id", parameter!!.getString(6))

                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                }
                else if (methodname=="/ApiCreatedeleteuser"){
                    param.put("usermail", parameter!!.getString(0))
                    param.put("submit_at", parameter!!.getString(1))
                    param.put("deleted_at", parameter!!.getString(2))
                    param.put("type_delete", parameter!!.getString(3))

                    Log.d("trackdhapus","ini "+parameter!!.getString(0)+" "+parameter!!.getString(1)+" "+parameter!!.getString(2))

                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                }
                else if (methodname == "/ApiUndodeleteuser"){
                    param.put("usermail", parameter!!.getString(0))
                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                }
                else if (methodname == "/Apicekdeleteuser") {
                    param.put("usermail", parameter!!.getString(0))
                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                }
                else if (methodname=="/catatanhadist/"){
                    param.put("imam", parameter!!.getString(0))
                    param.put("nohdt", parameter!!.getString(1))
                    param.put("catatan", parameter!!.getString(2))
                    param.put("useremail", parameter!!.getString(3))

                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                }
                else if (methodname=="/bookmarkhadist/"){
                    param.put("imam", parameter!!.getString(0))
                    param.put("nohdt", parameter!!.getString(1))
                    // The bookmark flag is always sent as the string True, and the array supplies
                    // only imam, number and email, with the email at index 2.
                    param.put("isBookmark", "True")
                    param.put("useremail", parameter!!.getString(2))

                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)

                }
                else if (methodname=="/GetDataMapingByImam"){
                    param.put("imam", parameter!!.getString(0))
                    // getInt accepts a number or a numeric string at index 1, so versiondata goes
                    // out as a JSON number here, while CekVersionData sends its version as a
                    // string.
                    param.put("versiondata", parameter!!.getInt(1))
                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)

                }
                else if (methodname=="/CekVersionData"){
                    param.put("versiondata", parameter!!.getString(0))
                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                }
                else if (methodname=="/getPopulerPencarian"){
                    // This path sends an empty JSON object and never reads parameter, so a null
                    // array works here.
                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                }
                else if (methodname == "/getPopulerData"){
                    param.put("categorycontent", parameter!!.getString(0))
                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                }
                else if(methodname == "/Apigetleaderboard"){
                    param.put("orderby", parameter!!.getString(0))
                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                }
                else if(methodname == "/Apiupdateuser"){
                    param.put("email", parameter!!.getString(0))
                    param.put("username", parameter!!.getString(1))
                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                }
                else if(methodname == "/Apigetusernamebyemail"){
                    param.put("email", parameter!!.getString(0))
                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                }
                else if(methodname == "/Apigetposter"){
                    param.put("jenis", parameter!!.getString(0))
                    param.put("place", parameter!!.getString(1))
                    hasil = performPostCall("https://search.hadisapp.example/hadis"+methodname, param)
                }
            }
            catch (e:Exception){
                // Only logs. errorMsg keeps its earlier value, so a bad array reaches the callback
                // as a connection error without this exception's message.
                var data = e.message ?: ""
                Log.d("inisertversse",data)
            }
            Log.d("trackdcopy","result "+hasil+" method "+methodname)
            // Always returns an object, never null, because onPostExecute takes a non-null
            // JSONObject.
            return hasil
        }

        /**
         * The choice depends on connected, not on the content of result, so an HTTP 200 reply goes
         * to success even when its body carries no usable data.
         */
        override fun onPostExecute(result: JSONObject) {
            if (connected) {
                userCallback.success(result)
            } else {
                userCallback.error("error koneksi $errorMsg")
            }
            super.onPostExecute(result)
        }

        /**
         * Opens one connection per call and returns either the reply data or the untouched empty
         * response object. Every exception path goes through logError, so errorMsg holds the
         * cause.
         */
        fun performPostCall(requestURL: String, postDataParams: JSONObject): JSONObject {
            var response = JSONObject()
            try {
                val hv = HostnameVerifier { hostname, session -> false }

                errorMsg = ""
                var url: URL? = null
                Log.d("inisertversse", "Create connection..https://search.hadisapp.example/hadis::$postDataParams")
                url = URL(requestURL)
                var bundle: Bundle

                // The key is read from the manifest meta-data under keyValue. If the manifest has
                // no meta-data block, the lookup throws and the outer catch reports it through
                // logError.
                val ai = ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
                bundle = ai.metaData
                val apiKey = "${bundle.get("keyValue")}"
                // the key from the manifest meta-data goes through an encrypt/decrypt round trip before use
                var aes = AESEncryptor()
                var encryptedText = aes.encrypt(apiKey)
                var decryptedText = aes.decrypt(encryptedText!!)?.let { String(it) } ?: ""
                val conn = url.openConnection() as HttpURLConnection
                // Both limits are 15 * 1000 = 15000 ms, so a stalled connect or read fails after
                // 15 seconds and lands in logError.
                val readTimeout = 15 * 1000
                val connTimeout = 15 * 1000
                conn.readTimeout = readTimeout
                conn.connectTimeout = connTimeout
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                // The header value is the word token, a space, then the key text that comes out of
                // the round trip above.
                conn.setRequestProperty("Authorization", "token $decryptedText")
                conn.setRequestProperty("Content-Language", "en-US")
                conn.requestMethod = "POST"
                conn.doInput = true
                conn.doOutput = true

                val os = BufferedOutputStream(conn.outputStream)
                val writer = BufferedWriter(
                        OutputStreamWriter(os, "UTF-8"))
                // The body is the JSON text of postDataParams, encoded as UTF-8 to match the
                // Content-Type header.
                writer.write(postDataParams.toString())

                writer.flush()
                // Closing the writer finishes the body before responseCode is read, which is the
                // call that waits for the server's status line.
                writer.close()
                os.close()

                val responseCode = conn.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val sb = StringBuffer()
                    // This is set before the body is read. If reading then fails, connected is
                    // still true, and onPostExecute calls success with whatever response holds.
                    connected = true
                    val `in` = BufferedReader(
                            InputStreamReader(conn.getInputStream()))

                    // Lines are joined without their line breaks; a reply of the two lines {"a":
                    // and 1} becomes {"a":1} in the buffer.
                    `in`.forEachLine { sb.append(it) }
                    // The buffer is stored as a StringBuffer object, not as parsed JSON.
                    // optJSONObject therefore finds no JSONObject under result, and the wrapper
                    // holding the raw text under result is what gets returned.
                    response.put("result", sb)
                    try {
                        val result = response.optJSONObject("result") ?: return response
                        return result
                    } catch (e: Exception) {
                        return logError(e, response)
                    }
                } else {
                    // For any status other than 200, response is still the empty object and
                    // connected stays false, so the callback takes the error branch.
                    try {
                        Log.e("inisertverssearchno", "response $response")
                        return response
                    } catch (e: Exception) {
                        return logError(e, response)
                    }

                }
            } catch (e: Exception) {
                return logError(e, response)
            }

        }

        /**
         * Saves the message for the error callback and hands back res unchanged, so callers can
         * return its result directly.
         */
        private fun logError(e: Exception, res: JSONObject): JSONObject {
            Log.d("inisertverssearchcatch","Error connecting.." + e.message + ", res =>  ")
            errorMsg = e.message
            e.printStackTrace()
            return res
        }
    }

    companion object
}
