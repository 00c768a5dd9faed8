/*
 * Sends a JSON-RPC 2.0 request, named by a method string, to a fixed HTTPS endpoint and reports
 * the reply through a CallbackContext. CallDataInBackground starts an AsyncTask. On a worker
 * thread, doInBackground builds the envelope and performPostCall posts it and parses the body.
 * Then onPostExecute, on the main thread, chooses success or error. The task's isConnected and
 * errorMsg fields carry the outcome from the worker step to onPostExecute, so each task instance
 * serves exactly one request.
 */
package com.talberex.hadits

import android.content.Context
import android.os.AsyncTask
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

class ServerRequest(private val ctx: Context) {


    fun CallDataInBackground(methodName: String, parameter: JSONArray?, userCallback: CallbackContext) {
        Log.d("trackdmtdname", "nana $methodName")
        // A new task is made for each call, because an AsyncTask instance can be executed only
        // once.
        val serverRequestFlightAsync = CallDataAsynchTask(methodName, parameter, userCallback)
        serverRequestFlightAsync.execute()
    }

    inner class CallDataAsynchTask(private val methodName: String, private val parameter: JSONArray?, private val userCallback: CallbackContext) : AsyncTask<Void?, Void?, JSONObject>() {
        private var isConnected = false
        private var errorMsg: String? = ""

        override fun doInBackground(vararg params: Void?): JSONObject {
            val strResultUrl: String
            val params = JSONObject()
            val result = JSONObject()
            try {
                Log.d("errorlistpurchase", "errorlistpurchase param: " + this.parameter)
                params.put("jsonrpc", "2.0")
                params.put("method", this.methodName)
                params.put("params", this.parameter)
                strResultUrl = "https://api.hadits-service.example/haditsappNeon.php"

                return performPostCall(strResultUrl, params)
            } catch (e: Exception) {
                Log.d("HaditsRequest", e.message!!)
            }
            // This line is reached only when building the envelope throws. The empty object then
            // reaches onPostExecute with isConnected still false, so the caller gets error.
            return result
        }

        fun performPostCall(requestURL: String?, postDataParams: JSONObject): JSONObject {
            var response = ""
            var result = JSONObject()
            var error: Exception? = null

            try {
                val hostnameVerifier = HostnameVerifier { _, _ -> false }
                errorMsg = ""

                val url = URL(requestURL)


                val conn = url
                    .openConnection() as HttpURLConnection
                conn.readTimeout = 15000
                conn.connectTimeout = 15000
                conn.setRequestProperty("Content-Type","application/json; charset=UTF-8")
                conn.requestMethod = "POST"
                conn.doInput = true
                conn.doOutput = true
                val outputStream = BufferedOutputStream(conn.outputStream)
                val writer = BufferedWriter(
                    OutputStreamWriter(outputStream, "UTF-8")
                )
                writer.write(postDataParams.toString())
                writer.flush()
                writer.close()
                outputStream.close()
                val responseCode = conn.responseCode
                // Any status other than 200 returns an empty object at once, with the status
                // message in errorMsg. isConnected stays false, so the callback gets error.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // This is set before the body is read or parsed, so a 200 reply that later
                    // fails to read or parse still goes to success, carrying an empty object.
                    isConnected = true
                    val sb = StringBuffer()
                    var line: String?
                    // Read Server Response
                    BufferedReader(InputStreamReader(conn.inputStream)).use { br ->
                        // Read each line of "response"
                        while (br.readLine().also { line = it } != null) {
                            sb.append(line)
                        }
                    }
                    response = sb.toString()
                } else {
                    errorMsg = "messgae ${conn.responseMessage}"
                    return result
                }
            } catch (e: Exception) {
                error = e
            }

            try {
                if (error == null) {
                    result = JSONObject(response)
                    Log.e("HaditsRequest", result.toString())
                    // Unwraps the JSON-RPC result: {"result":{"a":1}} yields {"a":1}. A reply
                    // without a result object, such as an error envelope, is returned whole.
                    if (result.optJSONObject("result") != null) {
                        result = result.optJSONObject("result")
                    }
                } else {
                    // Rethrows the stored connection failure so the catch below logs it and copies
                    // its message into errorMsg.
                    throw error
                }
            } catch (e: java.lang.Exception) {
                Log.d("HaditsRequest", "Error connecting.." + e.message + ", res => " + response + " ")
                errorMsg = e.message
                e.printStackTrace()
            }
            return result
        }

        override fun onPostExecute(returnedStringFromServer: JSONObject?) {
            if(isConnected) {
                this.userCallback.success(returnedStringFromServer)
            } else {
                // The error text holds the returned object, which is empty on every path that
                // leaves isConnected false, followed by errorMsg.
                this.userCallback.error("error koneksi $returnedStringFromServer $errorMsg")
            }
            super.onPostExecute(returnedStringFromServer)
        }
    }



    companion object
}
