/*
 * Feeds a RecyclerView a list of label strings, one item_trending row each. The row at
 * selectedIndex gets white text on a dark rounded background, and every other row gets grey text
 * on a light one. The list and the first index come in through the constructor. setSelectedIndex
 * only stores a new index, so rows already on screen keep their look until the caller makes them
 * rebind. A tap on a row reports that row's bound position to the single OnClickListener given to
 * setOnClickListener.
 */
package com.talberex.hadits

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class AdapterTrending(
    private val selected: Int,
    listTrending: List<String>
) : RecyclerView.Adapter<AdapterTrending.ViewHolder>() {
    private var selectedIndex : Int
    private val listTrending: List<String>
    /**
     * Null until setOnClickListener is called. The listener is handed to each row at bind time, so
     * rows bound before that ignore taps until they are bound again.
     */
    private var onClickListener: OnClickListener? = null
    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_trending, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindTrending(listTrending[position], selectedIndex, position, onClickListener)
    }

    override fun getItemCount(): Int {
        return listTrending.size
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    interface OnClickListener {
        fun onClick(position: Int)
    }

    class ViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {
        fun bindTrending(
            trending: String,
            selectedIndex: Int,
            position: Int,
            listener: OnClickListener?
        ) {
            val tvTitle = itemView.findViewById<TextView>(
                R.id.tv_title
            )
            val containerItem = itemView.findViewById<LinearLayout>(
                R.id.container_item
            )
            tvTitle.text = trending
            if (selectedIndex == position) {
                tvTitle.setTextColor(itemView.context.resources.getColor(R.color.ufuq_shade_white))
                containerItem.background = itemView.context.resources
                    .getDrawable(R.drawable.bg_rounded_100_ufuq_neutral_primary_700)
            } else {
                tvTitle.setTextColor(itemView.context.resources.getColor(R.color.ufuq_neutral_500))
                containerItem.background = itemView.context.resources
                    .getDrawable(R.drawable.bg_rounded_100_ufuq_neutral_100)
            }
            // The position captured here comes from the last bind, so the index sent to the
            // callback is the listTrending index this row was drawn for.
            itemView.setOnClickListener { if (listener != null) listener.onClick(position) }
        }
    }

    init {
        selectedIndex = selected
        this.listTrending = listTrending
    }
}
