/*
 * Posts one tracking body to the relative path track, with the content type and client credentials
 * passed as headers on each call. Call<Void> means no response body is parsed.
 */
package com.talberex.hadits.api

import com.talberex.hadits.api.response.RequestBodyOpenPanel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface ApiInterfaceOpenPanel {

    @POST("track")
    fun trackOpenPanel(
        @Header("Content-Type") contentType: String?,
        @Header("openpanel-client-id") clientId: String?,
        @Header("openpanel-client-secret") clientSecret: String?,
        @Body requestBody: RequestBodyOpenPanel?
    ): Call<Void>

}
