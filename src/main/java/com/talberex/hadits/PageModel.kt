/*
 * Data holder pairing content with imam and noHadits; title stays private.
 */
package com.talberex.hadits

data class PageModel(
    private val title: String,
    val content: String,
    var imam: String,
    var noHadits: Int,
    )
