/*
 * Gson model for one kitab row, read from the Kitab_* and ID_Kitab JSON keys.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

/**
 * With every property defaulting to null, a no-argument constructor exists, and absent keys remain
 * null.
 */
data class AlldatakitabItem(
    @SerializedName("Kitab_Arab")
    val kitabArab: String? = null,
    @SerializedName("Kitab_Indonesia")
    val kitabIndonesia: String? = null,
    @SerializedName("ID_Kitab")
    val iDKitab: Int? = null,
    @SerializedName("Kitab_English")
    val kitabEnglish: String? = null
)
