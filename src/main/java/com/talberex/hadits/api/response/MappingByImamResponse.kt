package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

/**
 * Answer of GetDataMapingByImam: the imam's bab, kitab and tema rows that are newer than the
 * version asked for (empty lists when there is nothing newer), with the data's release date and
 * version.
 */
data class MappingByImamResponse(
    @SerializedName("alldatabab")
    val alldatabab: List<AlldatababItem>? = null,
    @SerializedName("alldatakitab")
    val alldatakitab: List<AlldatakitabItem>? = null,
    @SerializedName("alldatatema")
    val alldatatema: List<AlldatatemaItem>? = null,
    @SerializedName("releasedate")
    val releasedate: String? = null,
    @SerializedName("versiondata")
    val versiondata: Int? = null
)
