/*
 * Gson model of a purchase-restore answer, nested as result list, then purchase_status, then
 * packages. Every field defaults to null, so a key absent from the JSON leaves its field null, and
 * readers must check each level, list entries included.
 */
package com.talberex.hadits

import com.google.gson.annotations.SerializedName

/**
 * Answer of the API's fetchPlaystorePurchase (RemoteRepository): status 200 and one result per
 * store purchase of the user. Field names keep the server's spelling, since the account page reads
 * them as they are.
 */
data class RestorePurchaseResponse(
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("result")
    val result: List<Result?>? = null
) {
    /** One purchase: whether it is active, and its store data. */
    data class Result(
        @SerializedName("purchase_status")
        val purchase_status: PurchaseStatus? = null
    )

    /**
     * status is the purchase's active flag; packages holds its store identifiers and expiry.
     */
    data class PurchaseStatus(
        @SerializedName("status")
        val status: Boolean? = null,
        @SerializedName("packages")
        val packages: Packages? = null
    )

    /**
     * tgl is the expiry as the server sends it; it is kept as text, so a number or a date string
     * both parse.
     */
    data class Packages(
        @SerializedName("packageName")
        val packageName: String? = null,
        @SerializedName("productId")
        val productId: String? = null,
        @SerializedName("tgl")
        val tgl: String? = null
    )
}
