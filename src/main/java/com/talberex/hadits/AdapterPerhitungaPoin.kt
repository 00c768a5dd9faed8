/*
 * Shows a list of rule strings as rows, each with a radio button, and only the row at itemSelected
 * is checked. Clicking a row passes its position to the listener, then moves the selection and
 * rebinds the old and new rows. The last row hides its divider.
 */
package com.talberex.hadits

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class AdapterPerhitungaPoin(
    private val listPerhituganPoin : List<String>,
    private var itemSelected : Int,
    private val itemClickListener: OnItemClickListener

) : RecyclerView.Adapter<AdapterPerhitungaPoin.ViewHolder>() {


    /**
     * Only the previous and new rows are rebound, not the whole list; if both are the same, that
     * row is simply notified twice.
     */
    fun setSelectedItem(newSelectedPosition: Int) {
        val oldSelectedPosition = itemSelected
        itemSelected = newSelectedPosition
        notifyItemChanged(oldSelectedPosition)
        notifyItemChanged(itemSelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_perhitungan_poin, parent, false)


        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // isLast is true only for the final index, e.g. with 4 rules only position 3 gets it.
        holder.bindingPerhitunganPoin(
            listPerhituganPoin[position],
            position, itemSelected,
            listPerhituganPoin.size-1 == position)
    }

    override fun getItemCount(): Int {
        return listPerhituganPoin.size
    }

    inner class ViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView){

        /**
         * Metode perhitungan poin
         *
         * @param perhitungan String, Keterangan tulisan perhitungan atau aturan
         * @param position Int, Posisi dari list
         * @param selPosition Int, Posisi item yang di centang
         * @param isLast Boolean, Memeriksa apakah aturan terakhir
         */
        fun bindingPerhitunganPoin(perhitungan: String,
                                   position: Int, selPosition : Int,
                                   isLast : Boolean){
            val tvTitleTeks = itemView.findViewById<TextView>(R.id.tv_title)
            val rbPerhitungan = itemView.findViewById<RadioButton>(R.id.rb_perhitungan)
            val divider = itemView.findViewById<View>(R.id.divider_perhitungan)


            tvTitleTeks.text = perhitungan

            if(isLast){
                divider.visibility = View.GONE
            }
            // The checked state is set on every bind, so a recycled row gets the state for its own
            // position.
            rbPerhitungan.isChecked = position == selPosition

            // The click listener is replaced on each bind and captures this bind's position. The
            // callback runs before setSelectedItem, while itemSelected still holds the old
            // position.
            itemView.setOnClickListener {
                itemClickListener.onItemClick(position)
                setSelectedItem(position)

            }
        }
    }

}
