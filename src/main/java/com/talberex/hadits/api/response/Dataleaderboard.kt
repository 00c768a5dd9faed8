/*
 * Leaderboard row where "jumlah_carihadits" lands in jumlah as a String, so comparing it as text
 * sorts "10" before "9".
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

data class Dataleaderboard(

	@field:SerializedName("username")
	val username: String?,

	@field:SerializedName("email")
	val email: String?,

	@field:SerializedName("jumlah_carihadits")
	val jumlah: String?
)
