/*
 * Gson model for one bab row. SerializedName maps the server's JSON keys, such as Kitab__ID_Kitab,
 * to Kotlin property names.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so Kotlin generates a no-argument constructor. Gson uses it,
 * and any absent key stays null, including the Int IDs.
 */
data class AlldatababItem(
    @SerializedName("Bab_Arab")
    val babArab: String? = null,
    @SerializedName("Keterangan_Bab_Arab")
    val keteranganBabArab: String? = null,
    @SerializedName("ID_Bab")
    val iDBab: Int? = null,
    @SerializedName("Kitab__ID_Kitab")
    val kitabIDKitab: Int? = null,
    @SerializedName("Bab_Indonesia")
    val babIndonesia: String? = null,
    @SerializedName("Bab_English")
    val babEnglish: String? = null,
    @SerializedName("Keterangan_Bab_English")
    val keteranganBabEnglish: String? = null,
    @SerializedName("Keterangan_Bab_Indo")
    val keteranganBabIndo: String? = null
)
