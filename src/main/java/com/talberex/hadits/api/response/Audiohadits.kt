/*
 * Gson model holding three audio_baca_* values, one per language key. Any of them stays null when
 * its key is absent.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

data class Audiohadits(
    @SerializedName("audio_baca_arab")
    val audioBacaArab: String? = null,
    @SerializedName("audio_baca_english")
    val audioBacaEnglish: String? = null,
    @SerializedName("audio_baca_indonesia")
    val audioBacaIndonesia: String? = null
)
