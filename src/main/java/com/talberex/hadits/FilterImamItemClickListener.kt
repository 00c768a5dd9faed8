/*
 * Ticks the select-all imam checkbox only when the clicked position is above 8.
 */
package com.talberex.hadits

import android.widget.CheckBox

class FilterImamItemClickListener(private val cbSemuaImam: CheckBox) : OnItemClickListenerPencarian {

    override fun onItemClick(i: Int, value: String) {
        cbSemuaImam.isChecked = i > 8
    }
}
