/*
 * Gson writes RequestBodyOpenPanel as a JSON object that nests OpenPanelPayload under "payload",
 * with the properties map written as a flat object of string values.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

/**
 * Body of OpenPanel's track call: the event type ("track") and its payload, the event name with
 * its properties (for example imam and hadith number).
 */
data class RequestBodyOpenPanel(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("payload")
    val payload: OpenPanelPayload? = null
)

data class OpenPanelPayload(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("properties")
    val properties: Map<String, String>? = null
)
