/*
 * Gson reads "data_populer" into a list whose elements may themselves be null; each
 * PopulerPencarian pairs a search phrase with its count.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

/** Answer of getPopulerPencarian: the searches made most often, with how often. */
data class Result(
    @SerializedName("data_populer")
    val dataPopuler: List<PopulerPencarian?>? = null
)

data class PopulerPencarian(
    @SerializedName("kalimatpencarian")
    val kalimatpencarian: String? = null,
    @SerializedName("count")
    val count: Int? = null
)
