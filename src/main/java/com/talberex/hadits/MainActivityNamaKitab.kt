/*
 * Looks up the Kitab name for a hadith number in one imam's joined tema, databab and datakitab
 * tables, choosing the column by the activity's bahasa setting.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

suspend fun MainActivity.namaKitab(noHadits: Int, imam: String): String {
    return try {
        val params = JSONArray().apply {
            put(noHadits)
        }
        // The imam is spliced into the table names, so it must match an existing table suffix;
        // only noHadits is bound as a parameter.
        val rsHadis = database?.executeSQL(
            "SELECT * FROM tema_$imam a " +
                    "INNER JOIN databab_$imam c " +
                    "ON a.id_bab = c.id_bab " +
                    "INNER JOIN datakitab_$imam b " +
                    "ON a.id_kitab = b.id_kitab " +
                    "WHERE nohdt = ?", params
        )?.optJSONArray("rows")?.optJSONObject(0)

        // Only the first row counts; for eng or arb an empty localized column falls back, e.g. an
        // empty Kitab_English returns Kitab_Indonesia.
        return rsHadis?.run {
            when (bahasa) {
                "eng" -> optString("Kitab_English").takeIf { it.isNotEmpty() } ?: optString("Kitab_Indonesia")
                "arb" -> optString("Kitab_Arab").takeIf { it.isNotEmpty() } ?: optString("Kitab_Indonesia")
                else -> optString("Kitab_Indonesia")
            }
        } ?: ""
    } catch (e: Exception) {
        // Any failure is logged and returns an empty string, as do no row and a null database.
        Log.d("Hadits", e.message ?: "Error")
        ""
    }
}
