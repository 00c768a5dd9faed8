/*
 * Holds one fawaid entry: the imam, a hadith number, the text and a background value.
 */
package com.talberex.hadits

class DataFawaid(
    val imam: String,
    val noHdt: Int,
    val fawaid: String,
    bg: Int
) {
    val bg: Int? = bg
}
