/*
 * Shows MetodePencarianModel entries as a single-choice list and highlights at most the row whose
 * position equals the stored selected index. Each bind compares the row's position with that index
 * to set the radio button, text colours and background. A tap first reports the position to
 * itemClickListener, then moves the selection, and only the old and new rows are redrawn.
 */
package com.talberex.hadits

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MetodePencarianAdapter (private val listMetode: List<MetodePencarianModel>, private var itemSelected: Int, private val itemClickListener: com.talberex.hadits.OnItemClickListener) :
    RecyclerView.Adapter<MetodePencarianAdapter.ViewHolder>() {

    /**
     * Moves the highlight by notifying just two rows. For example, going from 1 to 3 rebinds rows
     * 1 and 3 and leaves every other row as it is.
     */
    fun setSelectedItem(itemSelected: Int) {
        // The old index must be saved before it is overwritten; otherwise the previously
        // highlighted row would not be rebound and would stay checked.
        val mItemSelectedPrev = this.itemSelected
        this.itemSelected = itemSelected
        notifyItemChanged(mItemSelectedPrev)
        notifyItemChanged(this.itemSelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_metode_pencarian, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = listMetode.get(position)

        holder.bindMetodePencarian(data, position, itemSelected)

    }

    override fun getItemCount(): Int {
        return listMetode.size
    }


    /**
     * It is inner so the click handler can reach the adapter's itemClickListener and
     * setSelectedItem.
     */
    inner class ViewHolder (v: View) : RecyclerView.ViewHolder(v) {

        fun bindMetodePencarian(
            metodePencarianModel: MetodePencarianModel,
            position: Int,
            selected: Int
        ) {
            with(itemView) {
                val bgMetodePencarion = findViewById<LinearLayout>(R.id.bgMetodePencarion)
                val rbMetode = findViewById<RadioButton>(R.id.rb_metode)
                val tvMethodTitle = findViewById<TextView>(R.id.tvTitle)
                val tvMethodSubTitle = findViewById<TextView>(R.id.tvSubtitle)
                // Both branches set every styled view, because a recycled item view still shows
                // the look of the row it held before.
                if (position == selected) {
                    rbMetode.isChecked = true
                    tvMethodTitle.setTextColor(context.resources.getColor(R.color.colorPrimaryDark))
                    tvMethodSubTitle.setTextColor(context.resources.getColor(R.color.colorPrimaryDark))
                    bgMetodePencarion.setBackgroundResource(R.drawable.bg_selected_upgrade_pro)

                } else {
                    rbMetode.isChecked = false
                    tvMethodTitle.setTextColor(context.resources.getColor(R.color.ufuq_neutral_900))
                    tvMethodSubTitle.setTextColor(context.resources.getColor(R.color.ufuq_neutral_500))
                    bgMetodePencarion.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
                }

                tvMethodTitle.text = metodePencarianModel.title
                tvMethodSubTitle.text = metodePencarianModel.subTitle

                // The listener captures the position at bind time and is replaced on each rebind.
                setOnClickListener {
                    itemClickListener.onItemClick(position)
                    setSelectedItem(position)
                }
            }
        }
    }
}
