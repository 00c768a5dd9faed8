/*
 * Drives a RecyclerView of checkbox rows, one per FilterImamDerajatModel, keyed by id. The ticked
 * ids live in listChecked, a set passed in by the caller and changed in place, so the caller sees
 * every toggle. A tap toggles the row's id in the set, then calls the click listener with the
 * set's size and the row title. The two secondary constructors wrap a Callback or an
 * AdapterFilterDerajatListener in such a listener, which reports whether every row's id is in the
 * set. setAllCheckUncheck fills or clears the set and rebinds all rows.
 */
package com.talberex.hadits

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class FilterImamDerajatAdapter(private val listFilter: List<FilterImamDerajatModel>,
                               val listChecked: MutableSet<String>,
                               private val isFilterImam: Boolean,
                               private val itemClickListener: OnItemClickListenerPencarian) :
    RecyclerView.Adapter<FilterImamDerajatAdapter.ViewHolder>(){

    /**
     * Told after each tick whether every row of the list is now checked.
     */
    interface Callback {
        fun onSemuaChecked(isAllChecked: Boolean)
    }

    /**
     * The position and text handed to onItemClick are ignored; with an empty listFilter, all
     * returns true.
     */
    constructor(listFilter: List<FilterImamDerajatModel>, listChecked: MutableSet<String>, isFilterImam: Boolean,
                callback: Callback) :
            this(listFilter, listChecked, isFilterImam, object : OnItemClickListenerPencarian {
                override fun onItemClick(position: Int, text: String) {
                    callback.onSemuaChecked(listFilter.all { listChecked.contains(it.id) })
                }
            })

    /**
     * Same check as the Callback form, reported through onMethodCheckClick.
     */
    constructor(listFilter: List<FilterImamDerajatModel>, listChecked: MutableSet<String>, isFilterImam: Boolean,
                listener: AdapterFilterDerajatListener) :
            this(listFilter, listChecked, isFilterImam, object : OnItemClickListenerPencarian {
                override fun onItemClick(position: Int, text: String) {
                    listener.onMethodCheckClick(listFilter.all { listChecked.contains(it.id) })
                }
            })

    inner class ViewHolder(container: View) : RecyclerView.ViewHolder(container){
        fun bindFilter(filterImamDerajatModel: FilterImamDerajatModel, position: Int){
            val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
            val box = itemView.findViewById<CheckBox>(R.id.cbFilter)
            val divider = itemView.findViewById<View>(R.id.divider)

            tvTitle.text = filterImamDerajatModel.title

            // Read from the set at each bind, so a recycled row shows the current selection.
            box.isChecked = listChecked.contains(filterImamDerajatModel.id)

            box.setOnClickListener {
                // Toggles before notifying, so the listener sees the set after this tap.
                setCheckUncheck(filterImamDerajatModel.id)
                // The first argument is the number of checked ids, not the row position.
                itemClickListener.onItemClick(listChecked.size, filterImamDerajatModel.title)
            }

            if (position == listFilter.size - 1) {
                divider.visibility = View.GONE
            }
        }
    }

    /**
     * Adds an absent id and removes a present one.
     */
    fun setCheckUncheck(value : String){
        if(listChecked.contains(value)){
            listChecked.remove(value)
        }else{
            listChecked.add(value)
        }
    }

    /**
     * Selects all when isChecked is true, keeping any rows already selected; otherwise clears
     * the set.
     */
    fun setAllCheckUncheck(isChecked : Boolean){
        if(isChecked){
            if(isFilterImam){
               // For the imam filter the fixed nine ids are added whether or not listFilter holds
               // them.
               listChecked.addAll(listOf("bukhari", "muslim","abudaud", "tirmidzi","nasai", "ibnumajah", "malik", "ahmad", "darimi"))
            }else{
                // Otherwise every row's id is added; duplicates are absorbed by the set.
                listChecked.addAll(listFilter.map { it.id })
            }
        }else{
            listChecked.clear()
        }

        // Rebinds every row so each checkbox matches the changed set.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Passing parent with attachToRoot false gives the row layout params without attaching it;
        // RecyclerView attaches it.
        val adapterLayout = layoutInflater.inflate(R.layout.item_filter_imam_derajat, parent, false)
        return ViewHolder(adapterLayout)
    }

    override fun getItemCount(): Int = listFilter.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindFilter(listFilter[position], position)
    }
}
