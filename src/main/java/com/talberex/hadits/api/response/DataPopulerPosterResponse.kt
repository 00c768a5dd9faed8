/*
 * Gson wrapper that reads the "data_populer" array into a list of DataPopulerPoster, leaving it
 * null when absent.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

data class DataPopulerPosterResponse(
	@field:SerializedName("data_populer")
	val dataPopuler: List<DataPopulerPoster>? = null
)
