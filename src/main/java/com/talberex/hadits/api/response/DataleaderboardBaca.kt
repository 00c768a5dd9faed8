/*
 * Leaderboard row read by Gson, with the "jumlah_bacahadits" count held as a String in jumlah and
 * every property defaulting to null.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

data class DataleaderboardBaca(

    @field:SerializedName("email")
    val email: String? = null,

    @field:SerializedName("jumlah_bacahadits")
    val jumlah: String? = null,

    @field:SerializedName("username")
    val username: String? = null
)
