/*
 * Gson model for one DataPopulerKartuUcapan entry, with nohdt read as an Int.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

/**
 * Without defaults there is no no-argument constructor, so Gson builds instances without running
 * one, and absent keys leave properties null.
 */
data class DataPopulerKartuUcapan(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("imam")
    val imam: String?,
    @SerializedName("jumlah_lihat")
    val jumlahLihat: Int?,
    @SerializedName("kategori")
    val kategori: String?,
    @SerializedName("nohdt")
    val nohdt: Int?,
    @SerializedName("poster")
    val poster: String?,
    @SerializedName("tgl")
    val tgl: String?,
    @SerializedName("url_cf")
    val urlCf: String?
)
