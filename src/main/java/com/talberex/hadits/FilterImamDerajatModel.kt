/*
 * One filter row: the title shown and the id kept in the checked set.
 */
package com.talberex.hadits

data class FilterImamDerajatModel(
    val title: String,
    val id: String
)
