/*
 * Lists one row per entry in kitab, each showing the same search text and a "search in" label
 * naming that book through MainActivity.changeImamtokitab. setSearch swaps the text and redraws
 * every row, and a tap hands the row's position to the supplied listener.
 */
package com.talberex.hadits

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * kitab is stored by reference, so getItemCount follows the caller's list, and changes to it show
 * only after a notify call.
 */
class SearchListAdapter(private val mainActivity: MainActivity,
                        private val kitab: MutableList<String>,
                        private var search: String,
                        private val itemClickListener: OnItemClickListener
): RecyclerView.Adapter<SearchListAdapter.ViewHolder>() {

    /**
     * notifyDataSetChanged rebinds all rows, because each one displays the search string.
     */
    fun setSearch(newSearch: String) {
        search = newSearch
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_search, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindSearchList(kitab[position], search, mainActivity, position)
    }

    override fun getItemCount(): Int {
        return kitab.size
    }

    inner class ViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {
        fun bindSearchList(kitab: String, search: String, mainActivity: MainActivity, position: Int) {
            val tvV = itemView.findViewById<TextView>(R.id.tvValueSearch)
            val tvB = itemView.findViewById<TextView>(R.id.tvKitab)
            tvV.text = search
            tvB.text = itemView.context.getString(R.string.search_in) + " " + mainActivity.changeImamtokitab(kitab)
            // position is the one captured at bind time; the -1 guard skips the call for
            // RecyclerView.NO_POSITION.
            itemView.setOnClickListener {
                if (position != -1) {
                    itemClickListener.onItemClick(position)
                }
            }
        }
    }
}
