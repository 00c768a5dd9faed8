/*
 * Holds one list entry's title, subtitle, initial, circle value, JSON object and jenis as
 * read-only properties.
 */
package com.talberex.hadits

import org.json.JSONObject

class ListDataProvider(
        val title: String,
        val subtitle: String,
        val initial: String,
        val circle: Int,
        val `object`: JSONObject,
        val jenis:String

)
