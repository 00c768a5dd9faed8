/*
 * Gson wrapper for the dataleader array of DataleaderboardCari items. Equality, hash and toString
 * depend only on that list.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

class DataLeaderboardCariResponse {
    // Filled by Gson; read-only from outside
    @SerializedName("dataleader")
    var dataLeaderboard: List<DataleaderboardCari>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataLeaderboardCariResponse) return false
        return dataLeaderboard == other.dataLeaderboard
    }

    /**
     * A null list hashes to 0, which keeps hashCode consistent with equals, since two null lists
     * compare equal.
     */
    override fun hashCode(): Int = dataLeaderboard?.hashCode() ?: 0

    override fun toString(): String = "DataLeaderboardCariResponse(dataLeaderboard=$dataLeaderboard)"
}
