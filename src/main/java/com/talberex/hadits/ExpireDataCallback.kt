/*
 * Wraps an optional SQLiteCallback. It logs the outcome of the user-data insert, then forwards
 * success, or the error result, to the wrapped callback when one is given.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONObject

class ExpireDataCallback(private val cb: SQLiteCallback?) : SQLiteCallback() {
    override fun success(result: JSONObject?) {

        Log.d("Hadits","Done insert user data")

        cb?.success()
    }

    override fun error(result: JSONObject?) {
        Log.d("Hadits","Error insert user data")
        cb?.error(result)
    }
}
