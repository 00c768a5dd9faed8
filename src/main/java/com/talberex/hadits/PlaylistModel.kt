/*
 * Carries one playlist row's title, content, imam, noHadits and seek for binding.
 */
package com.talberex.hadits

data class PlaylistModel(
    val title: String,
    val content: String,
    var imam: String,
    var noHadits: Int,
    var seek: Int
)
