/*
 * Immutable hadith record; equality and copy() cover all seven properties.
 */
package com.talberex.hadits

data class HaditsItem(
    val imam: String,
    val no: Int,
    val src: String,
    val text: String,
    val content: String,
    val tgl: String,
    val bg: Int
)
