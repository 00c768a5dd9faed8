/*
 * Shows one PlaylistModel in a miniplayer_item row and keeps its imam, noHadits and seek in fields
 * after binding.
 */
package com.talberex.hadits

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class PlaylistViewHolder(listPageView: ViewGroup ) : RecyclerView.ViewHolder(listPageView) {
    /**
     * Inflates with attachToRoot false so that RecyclerView adds the view itself; the layout's
     * root must be a ViewGroup.
     */
    constructor(
        inflater: LayoutInflater,
        parent: ViewGroup
    ) : this(
        inflater.inflate(R.layout.miniplayer_item, parent, false) as ViewGroup
    )
    private val lTitle: TextView = listPageView. findViewById<TextView>(R.id.lTitle)
    private val lContent: TextView = listPageView. findViewById<TextView>(R.id.lContent)
    private var imam: String = ""
    private var noHadits: Int = 0
    private var seek = 0

    fun bind(model: PlaylistModel) {
        val content = model.content
        var cont = content.substringAfter("(HR.").substringBefore("\nhttps")
        lTitle.text = model.title
        lContent.text = "(HR.$cont"
        imam = model.imam
        noHadits = model.noHadits
        seek = model.seek
    }

}
