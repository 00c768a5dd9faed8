/*
 * Both outcomes run the base handling first. The result or error message is then logged under the
 * FAWAID tag, and nothing further is called.
 */
package com.talberex.hadits

import android.util.Log

import org.json.JSONObject

class ExecDataFawaidCallback : SQLiteCallback() {
    override fun success(result: JSONObject?) {
        super.success(result)
        Log.d("FAWAID", "items => $result")
    }

    override fun error(message: String) {
        super.error(message)
        Log.d("FAWAID", "items => Error $message")
    }
}
