/*
 * Reduces a JSONArray of search hits to at most limit new objects, keeping the input order. A hit
 * is kept only when it has text in the activity's bahasa, its imam passes listCheckedImam, and a
 * joined Derajat passes listCheckedDerajat. For each such hit one parameterized query is run on
 * activity.database. The query joins had_agregat with the per-imam tema, derajat, databab and
 * datakitab tables and with fawaid. addToFilterData then copies the hit's fields and the joined
 * columns into the result.
 */
package com.talberex.hadits

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * activity.database must be non-null. The input array is only read, and a new array is returned.
 */
fun dataSearchFilter(
    datahasilidhadis: JSONArray,
    limit: Int,
    activity: MainActivity,
    listCheckedImam: Set<String>,
    listCheckedDerajat: Set<String>
): JSONArray {
    val filterData = JSONArray()

    for (i in 0 until datahasilidhadis.length()) {
        // The limit is checked before each hit. With limit 0 the loop breaks at once and returns
        // an empty array. A negative limit never equals a length, so it caps nothing.
        if (filterData.length() == limit) {
            break
        }

        val isi_en = datahasilidhadis.getJSONObject(i).optString("Isi_English")
        val isi_ar = datahasilidhadis.getJSONObject(i).optString("Isi_Arab")
        val isi_ar_gundul = datahasilidhadis.getJSONObject(i).optString("Isi_Arab_Gundul")
        val isi_in = datahasilidhadis.getJSONObject(i).optString("Isi_Indonesia")
        // && binds tighter than ||, so each bahasa is paired with its own field: "id" needs
        // Isi_Indonesia, "eng" needs Isi_English, and "arb" needs either Arabic field. Any other
        // bahasa keeps no hit.
        if (activity.bahasa == "id" && isi_in.length > 0 || activity.bahasa == "eng" && isi_en.length > 0 || activity.bahasa == "arb" && (isi_ar.length > 0 || isi_ar_gundul.length > 0) ) {
            val imamlist = datahasilidhadis.getJSONObject(i).optString("imam")
            val nohadislist = datahasilidhadis.getJSONObject(i).optString("NoHdt")
            // A filter is applied only when it is a partial selection: fewer than 9 imams or fewer
            // than 4 derajat values. For example, 9 checked imams let every imam through.
            val countImamCheck = listCheckedImam.size < 9
            val countDerajatCheck = listCheckedDerajat.size < 4

           // An empty listCheckedImam has size 0, which is below 9, so it rejects every hit.
           if (countImamCheck && listCheckedImam.contains(imamlist) || !countImamCheck) {
                // get data tambahan (fawaid, kitab, bab, derajat)
                val sqlQuery = "SELECT * FROM had_agregat AS had_agregat\n" +
                        "LEFT JOIN ${quoteIdentifier("tema_$imamlist")} AS tema\n" +
                        "ON tema.NoHdt = had_agregat.NoHdt\n" +
                        "LEFT JOIN ${quoteIdentifier("derajat_$imamlist")} AS derajat\n" +
                        "ON derajat.NoHdt = had_agregat.NoHdt\n" +
                        "LEFT JOIN ${quoteIdentifier("databab_$imamlist")} AS databab\n" +
                        "ON databab.ID_Bab = tema.ID_Bab AND databab.ID_Kitab = tema.ID_Kitab\n" +
                        "LEFT JOIN ${quoteIdentifier("datakitab_$imamlist")} AS datakitab\n" +
                        "ON datakitab.ID_Kitab = tema.ID_Kitab\n" +
                        "LEFT JOIN fawaid AS fawaid\n" +
                        "ON fawaid.imam = had_agregat.imam AND fawaid.NoHdt = had_agregat.NoHdt\n" +
                        "WHERE had_agregat.imam = ? AND had_agregat.NoHdt = ?"
                // A numeric NoHdt is bound as a Long and any other value as the raw string. For
                // example, "123" becomes 123L, while "12a" stays "12a".
                val queryParams = JSONArray()
                    .put(imamlist)
                    .put(nohadislist.toLongOrNull() ?: nohadislist)
                // A null result from executeSQL throws here.
                val processQueryJSONResult: JSONObject =
                    activity.database!!.executeSQL(sqlQuery, queryParams)!!

                if (processQueryJSONResult.optJSONArray("rows").length() == 0) {
                    continue
                }
                // The first joined row supplies the extra fields. Its Derajat, lowercased, is
                // allowed when the derajat filter is off or the value is in listCheckedDerajat. It
                // is also allowed when "lainnya" is checked and the value is none of shahih, hasan
                // or dhaif. For example, "Hasan" passes with "hasan" checked.
                val dataHadisTambahan = processQueryJSONResult.getJSONArray("rows").getJSONObject(0)

                // derajat pertama
                val derajat1Allowed = !countDerajatCheck || (listCheckedDerajat.contains(
                    dataHadisTambahan.optString(
                        "Derajat"
                    ).lowercase(Locale.ROOT)
                ) || (listCheckedDerajat.contains("lainnya") && (dataHadisTambahan.optString(
                    "Derajat"
                ).lowercase(Locale.ROOT) != "shahih") && (dataHadisTambahan.optString("Derajat")
                    .lowercase(Locale.ROOT) != "hasan") && (dataHadisTambahan.optString("Derajat")
                    .lowercase(Locale.ROOT) != "dhaif")))

                // When selectedSuggestion is empty every imam passes. Otherwise only hits whose
                // imam equals it pass.
                val isiPertama = activity.selectedSuggestion.length == 0 || imamlist == activity.selectedSuggestion
                // This stays true when the derajat filter is off. In that case derajat1Allowed is
                // already true too.
                var derajat2Allowed = true

                // With two or more joined rows, only the second row is also read. Its Derajat can
                // admit the hit on its own and is stored as Derajat2. Rows after the second are
                // ignored.
                if (processQueryJSONResult.optJSONArray("rows").length() > 1) {
                    val dataHadisTambahan2ndRow =
                        processQueryJSONResult.getJSONArray("rows").getJSONObject(1)
                    if (countDerajatCheck) {
                        // derajat kedua
                        derajat2Allowed = listCheckedDerajat.contains(
                            dataHadisTambahan2ndRow.optString("Derajat").lowercase(Locale.ROOT)
                        ) || listCheckedDerajat.contains("lainnya") && (dataHadisTambahan2ndRow.optString(
                            "Derajat"
                        ).lowercase(Locale.ROOT) != "shahih" && dataHadisTambahan2ndRow.optString(
                            "Derajat"
                        ).lowercase(Locale.ROOT) != "hasan" && dataHadisTambahan2ndRow.optString(
                            "Derajat"
                        ).lowercase(Locale.ROOT) != "dhaif")
                    }

                    // Either row's Derajat is enough, but the imam must still match
                    // selectedSuggestion.
                    if ((derajat1Allowed || derajat2Allowed) && isiPertama) {
                        addToFilterData(
                            datahasilidhadis,
                            filterData,
                            dataHadisTambahan,
                            dataHadisTambahan2ndRow.optString("Derajat"),
                            i
                        )
                    }

                } else {
                    // With a single row, Derajat2 is stored as an empty string.
                    if (derajat1Allowed && isiPertama) {
                        addToFilterData(datahasilidhadis, filterData, dataHadisTambahan, "", i)
                    }
                }
            }
        }
    }
    return filterData
}

/**
 * Imam-derived table names cannot be bound as parameters. Wrapping the name in double quotes and
 * doubling any inner quote keeps it one identifier, for example tema_a"b becomes "tema_a""b".
 */
private fun quoteIdentifier(name: String): String {
    return "\"" + name.replace("\"", "\"\"") + "\""
}

private fun addToFilterData(
    currentData: JSONArray,
    filterData: JSONArray,
    dataHadisTambahan: JSONObject?,
    derajat2: String,
    i: Int
) {
    val imam = currentData.getJSONObject(i).optString("imam")
    val NoHdt = currentData.getJSONObject(i).optString("NoHdt")
    val addText = currentData.getJSONObject(i).optString("addText")
    val Isi_English = currentData.getJSONObject(i).optString("Isi_English")
    val arabic = currentData.getJSONObject(i).optString("arabic")
    val Isi_Arab = currentData.getJSONObject(i).optString("Isi_Arab")
    val Isi_Arab_Gundul = currentData.getJSONObject(i).optString("Isi_Arab_Gundul")
    val Isi_Indonesia = currentData.getJSONObject(i).optString("Isi_Indonesia")
    val NoSearch = currentData.getJSONObject(i).optString("NoSearch")
    // optJSONObject yields null when _formatted is missing or not an object. org.json's put with a
    // null value leaves the key out.
    val _formatted = currentData.getJSONObject(i).optJSONObject("_formatted")

    filterData.put(
        JSONObject().apply {
            put("imam", imam)
            put("NoHdt", NoHdt)
            put("addText", addText)
            put("Isi_English", Isi_English)
            put("arabic", arabic)
            put("Isi_Arab", Isi_Arab)
            put("Isi_Arab_Gundul", Isi_Arab_Gundul)
            put("Isi_Indonesia", Isi_Indonesia)
            put("NoSearch", NoSearch)
            put("_formatted", _formatted)
            put("fawaid", dataHadisTambahan!!.optString("fawaid"))
            put("Bab_Indonesia", dataHadisTambahan.optString("Bab_Indonesia"))
            put("Bab_Arab", dataHadisTambahan.optString("Bab_Arab"))
            put("Bab_English", dataHadisTambahan.optString("Bab_English"))
            put("Kitab_Indonesia", dataHadisTambahan.optString("Kitab_Indonesia"))
            put("Kitab_Arab", dataHadisTambahan.optString("Kitab_Arab"))
            put("Kitab_English", dataHadisTambahan.optString("Kitab_English"))
            put("Derajat", dataHadisTambahan.optString("Derajat"))
            // Derajat2 holds the second joined row's Derajat, or an empty string when only one row
            // matched.
            put("Derajat2", derajat2)
        }
    )
}
