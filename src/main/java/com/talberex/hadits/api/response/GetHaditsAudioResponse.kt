/*
 * Gson model for an audio response that holds an Audiohadits object and an "audiojudul" string.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

data class GetHaditsAudioResponse(

	@field:SerializedName("audiohadits")
	val audiohadits: Audiohadits? = null,

	@field:SerializedName("audiojudul")
	private val audiojudul: String? = null
)
