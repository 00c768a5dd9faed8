/*
 * An immutable title and subtitle pair for one MetodePencarianAdapter row.
 */
package com.talberex.hadits

data class MetodePencarianModel(val title: String, val subTitle: String)
