/*
 * Leaderboard row read by Gson, with the "jumlah_sharehadits" count held as a String in jumlah and
 * every property defaulting to null.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

data class DataleaderboardShare(

    @field:SerializedName("email")
    val email: String? = null,

    @field:SerializedName("jumlah_sharehadits")
    val jumlah: String? = null,

    @field:SerializedName("username")
    val username: String? = null
)
