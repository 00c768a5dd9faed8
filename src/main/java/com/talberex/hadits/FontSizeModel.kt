/*
 * A font choice: label, asset font name without .ttf, and text size.
 */
package com.talberex.hadits

data class FontSizeModel (
    val title : String,
    val font: String,
    val size: Int
        )
