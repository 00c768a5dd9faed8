/*
 * On click, calls delPermanenPenanda for the fragment's imam and noHadits with false, and passes a
 * DeleteCallback that refreshes the hadith texts once the call succeeds.
 */
package com.talberex.hadits

import android.view.View
import android.widget.ImageView

class DeleteClickListener(private val kitab: FragmentKitab,
                                   private val btnDel: ImageView) : View.OnClickListener{

    override fun onClick(v: View) {
        kitab.mainActivity!!.delPermanenPenanda(kitab.imam, kitab.noHadits, false,
            DeleteCallback(kitab, btnDel))
    }
}
