/*
 * Ticks the select-all grade checkbox only when the clicked position is 4 or higher.
 */
package com.talberex.hadits

import android.widget.CheckBox

class FilterDerajatItemClickListener(private val cbSemuaDerajat: CheckBox) :
    OnItemClickListenerPencarian {

    override fun onItemClick(i: Int, value: String) {
        cbSemuaDerajat.isChecked = i >= 4
    }

}
