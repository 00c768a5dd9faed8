/*
 * Binds one PageModel to a row inflated from popuparbain_item2, showing a link built from the
 * model's imam and hadith number above the content text. The secondary constructor inflates with
 * attachToRoot false, leaving attachment to RecyclerView.
 */
package com.talberex.hadits

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class HaditArbainViewHolder(listPageView: ViewGroup) : RecyclerView.ViewHolder(listPageView) {

    private val lContent = listPageView.findViewById(R.id.lContent) as TextView
    private val mContainer = listPageView.findViewById(R.id.mContainer) as LinearLayout
    private val lLink = listPageView.findViewById(R.id.lLink) as TextView

    private var imam = ""
    private var noHadits = 0

    constructor(inflater: LayoutInflater, parent: ViewGroup):
            this(inflater.inflate(R.layout.popuparbain_item2, parent, false) as ViewGroup)

    fun bind(model: PageModel) {
        val url = "https://hadits.example/${model.imam}/${model.noHadits}"
        lLink.text = url
        // Keeps only the text before "(HR."; for example "Teks (HR. Bukhari)" becomes "Teks ". If
        // the marker is absent, the whole content is kept.
        var scontent = model.content.substringBefore("(HR.")
        lContent.text = scontent
        imam = model.imam
        noHadits = model.noHadits
    }
}
