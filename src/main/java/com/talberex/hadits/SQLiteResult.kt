/*
 * Wraps a SQLitePlugin statement answer for indexed reading. A null answer, or one without a rows
 * array, gives zero rows, and get throws JSONException when the entry is not an object.
 */
package com.talberex.hadits

import org.json.JSONArray
import org.json.JSONObject

/**
 * The rows of one statement's {rows:[...]} answer; a failed or empty answer has no rows.
 */
class SQLiteResult(result: JSONObject?) {
    val rows = Rows(result?.optJSONArray("rows") ?: JSONArray())

    /** Rows by index, each a column-name to value object. */
    class Rows(private val array: JSONArray) {
        fun length(): Int = array.length()

        operator fun get(index: Int): JSONObject = array.getJSONObject(index)
    }
}
