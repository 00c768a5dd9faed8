/*
 * Gson model for one item of DataPopulerPosterResponse's "data_populer" array, each property
 * filled from the JSON key in its annotation.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

/**
 * url and urlCf are kept as separate nullable strings, and nothing here chooses between them.
 */
data class DataPopulerPoster(

	@field:SerializedName("id")
	val id: Int?,

	@field:SerializedName("imam")
	val imam: String?,

	@field:SerializedName("jumlah_lihat")
	val jumlahLihat: Int?,

	@field:SerializedName("no")
	val no: Int?,

	@field:SerializedName("url")
	val url: String?,

	@field:SerializedName("url_cf")
	val urlCf: String?
)
