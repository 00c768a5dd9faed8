/*
 * Gson model for a JSON object whose "data_populer" array is read into dataPopuler, which stays
 * null when the key is absent.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

data class DataPopulerKartuUcapanResponse(
	@field:SerializedName("data_populer")
	val dataPopuler: List<DataPopulerKartuUcapan>? = null
)
