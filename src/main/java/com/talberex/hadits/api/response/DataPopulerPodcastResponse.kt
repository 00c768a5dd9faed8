/*
 * Gson wrapper that reads the "data_populer" array into a list of DataPopulerPodcast, leaving it
 * null when the key is missing.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

data class DataPopulerPodcastResponse(
	@field:SerializedName("data_populer")
	val dataPopuler: List<DataPopulerPodcast>? = null
)
