/*
 * Gson model for one DataPopulerTextResponse item, where nohdt stays a String while count and id
 * must parse as Int or Gson throws.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

data class DataPopulerText(

	@field:SerializedName("count")
	val count: Int?,

	@field:SerializedName("id")
	val id: Int?,

	@field:SerializedName("imam")
	val imam: String?,

	@field:SerializedName("nohdt")
	val nohdt: String?
)
