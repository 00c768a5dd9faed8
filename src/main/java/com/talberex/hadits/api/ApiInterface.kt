/*
 * Declares Retrofit calls that each post form fields to a relative path on the base URL, with the
 * Authorization value supplied per call. Each method returns an unstarted Call, so nothing is sent
 * until the caller executes or enqueues it, and the body is parsed into the declared response
 * type.
 */
package com.talberex.hadits.api

import com.talberex.hadits.api.response.GetHaditsAudioResponse
import com.talberex.hadits.api.response.MappingByImamResponse
import com.talberex.hadits.RestorePurchaseResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface ApiInterface {

    @FormUrlEncoded
    @POST("GetDataMapingByImam")
    fun getDataMapingByImam(
        @Header("Authorization") authorization: String,
        @Field("imam") imam: String,
        @Field("versiondata") versiondata: Int
    ): Call<MappingByImamResponse>

    /**
     * Each of kategori, imam and nohdt is sent as a plain form string.
     */
    @FormUrlEncoded
    @POST("Apigethaditsaudio")
    fun getHaditsAudio(
        @Header("Authorization") authorization: String,
        @Field("kategori") kategori: String,
        @Field("imam") imam: String,
        @Field("nohdt") nohdt: String
    ): Call<GetHaditsAudioResponse>

    /** The store purchases recorded for a user's e-mail (restore on the account page). */
    @FormUrlEncoded
    @POST("fetchPlaystorePurchase")
    fun fetchPlaystorePurchase(
        @Header("Authorization") authorization: String,
        @Field("email") email: String
    ): Call<RestorePurchaseResponse?>

}
