/*
 * Stores each clicked position in the shared IntRef, replacing the previous one.
 */
package com.talberex.hadits

import kotlin.jvm.internal.Ref

class MetodePencarianItemClickListener(private val selectedSementara: Ref.IntRef) :
    OnItemClickListener {

    override fun onItemClick(i: Int) {
        selectedSementara.element = i
    }

}
