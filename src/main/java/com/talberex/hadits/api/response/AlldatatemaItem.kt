/*
 * Gson model linking a Hadits__nohdt string to a bab ID and a kitab ID. Every field is nullable
 * and defaults to null.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

data class AlldatatemaItem(
    @SerializedName("Bab__ID_Bab")
    val babIDBab: Int? = null,
    @SerializedName("Hadits__nohdt")
    val haditsNohdt: String? = null,
    @SerializedName("Bab__Kitab__ID_Kitab")
    val babKitabIDKitab: Int? = null
)
