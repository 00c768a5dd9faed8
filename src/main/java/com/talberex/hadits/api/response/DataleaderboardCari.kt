/*
 * Leaderboard row read by Gson from the same "jumlah_carihadits" key as Dataleaderboard, but with
 * null defaults for every property.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

data class DataleaderboardCari(

    @field:SerializedName("email")
    val email: String? = null,

    @field:SerializedName("jumlah_carihadits")
    val jumlah: String? = null,

    @field:SerializedName("username")
    val username: String? = null
)
