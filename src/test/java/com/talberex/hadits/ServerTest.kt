/*
 * Drives the app's two server clients, the JSON-RPC serverRequest and the path-based
 * serversearchRequest, from a started MainActivity and checks what the test server answers. Every
 * request goes through call, which passes in a CallbackContext whose success or error callback
 * stores its value and sets a flag, then waits on that flag. register fills the parameter array
 * the register method takes from a Device. The tests cover a repeated email, a read event reaching
 * the leaderboard, and a failure set up with failNext reaching the error callback.
 */
package com.talberex.hadits

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's own ServerRequest (JSON-RPC) and ServerSearchRequest against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class ServerTest : AppTest() {

    /** Sends one request the way the app does and waits for its callback. */
    private fun call(send: (CallbackContext) -> Unit): Pair<JSONObject?, String?> {
        // Whichever callback fires fills only its own slot, so callers read first after a success
        // and second after an error.
        var answer: JSONObject? = null
        var error: String? = null
        var done = false
        send(object : CallbackContext() {
            override fun success(value: JSONObject?) {
                answer = value
                done = true
            }

            override fun error(value: String?) {
                error = value
                done = true
            }
        })
        // Without this wait the pair would be returned before any callback ran, with both values
        // still null.
        idleUntil { done }
        return Pair(answer, error)
    }

    private fun register(main: MainActivity, email: String) = call {
        val device = Device(main)
        // The order is email, name, password, an empty string, then the platform, uuid, model and
        // OS version read from Device.
        val params = JSONArray().put(email).put("Aisyah").put("rahasia1").put("").put(device.platform)
            .put(device.uuid).put(device.model).put(device.oSVersion)
        main.serverRequest!!.CallDataInBackground("register", params, it)
    }

    @Test
    fun aSecondRegistrationWithTheSameEmailIsRefused() {
        val main = startMain()
        assertEquals(1, register(main, "aisyah@example.com").first!!.optInt("result"))
        // Same email a second time: the first call answers 1 and this one answers -3.
        assertEquals(-3, register(main, "aisyah@example.com").first!!.optInt("result"))
    }

    @Test
    fun aReadEventIsCountedInTheLeaderboard() {
        val main = startMain()
        register(main, "umar@example.com")
        call {
            main.serversearchRequest!!.CallDataInBackground(
                JSONArray().put("umar@example.com").put("bukhari").put("1").put("https://hadits.example/bukhari/1"),
                "/bacahadist/", it
            )
        }
        val (answer, _) = call {
            main.serversearchRequest!!.CallDataInBackground(JSONArray().put("jumlah_bacahadits"), "/Apigetleaderboard", it)
        }
        // The leaderboard's result is itself a JSON string, so it is parsed again before
        // dataleader is read; the count comes back as the string "1", not a number.
        val leader = JSONObject(answer!!.getString("result")).getJSONArray("dataleader").getJSONObject(0)
        assertEquals("umar@example.com", leader.getString("email"))
        assertEquals("1", leader.getString("jumlah_bacahadits"))
    }

    @Test
    fun aRefusedRequestReachesTheCallersErrorPath() {
        val main = startMain()
        // failNext makes the server refuse the next register call, so only the error callback
        // fires.
        server.failNext("register")
        val (answer, error) = register(main, "hasan@example.com")
        assertEquals(null, answer)
        assertTrue(error!!.startsWith("error koneksi"))
    }
}
