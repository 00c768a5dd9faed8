/*
 * Gson maps the parsed text's "ar" array onto DataContent, and each element's "tr" and "ar" onto
 * DataContentItem; missing keys stay null.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

/**
 * The "hasil" text of showReferensiStandard, parsed: the hadith's texts, each with its
 * translation (tr) and Arabic (ar).
 */
data class DataContent(
    @SerializedName("ar")
    val ar: List<DataContentItem>? = null
)

data class DataContentItem(
    @SerializedName("tr")
    val tr: String? = null,
    @SerializedName("ar")
    val ar: String? = null
)
