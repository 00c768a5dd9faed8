/*
 * Gson model for one item of the "data_populer" array in DataPopulerPodcastResponse, filling each
 * property from the JSON key named in its SerializedName annotation.
 */
package com.talberex.hadits.api.response

import com.google.gson.annotations.SerializedName

/**
 * No property has a default, so any of them can come back null when its key is missing or null in
 * the JSON, and callers must check before use.
 */
data class DataPopulerPodcast(

	@field:SerializedName("file_audio")
	val fileAudio: String?,

	@field:SerializedName("id")
	val id: Int?,

	@field:SerializedName("id_pl")
	val idPl: Int?,

	@field:SerializedName("jumlah_lihat")
	val jumlahLihat: Int?,

	@field:SerializedName("playlist")
	val playlist: String?,

	@field:SerializedName("playlist_cover")
	val playlistCover: String?,

	@field:SerializedName("podcast_cover")
	val podcastCover: String?
)
