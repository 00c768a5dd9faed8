/*
 * Shows past search strings in a RecyclerView, each row with a delete button and a click that
 * reruns the search through MainActivity. Deleting is delegated to itemClickListener with the row
 * position. The list itself changes only when setDataRiwayatPencarian swaps the array and redraws
 * every row.
 */
package com.talberex.hadits

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class RiwayatPencarianAdapter(private val fragmentSearch: FragmentSearch,
    private val mainActivity: MainActivity,
                              private var dataRiwayatPencarian: Array<String?>, private val itemClickListener : OnItemClickListener) : RecyclerView.Adapter<RiwayatPencarianAdapter.ViewHolder> (){

    fun setDataRiwayatPencarian(newData: Array<String?>) {
        dataRiwayatPencarian = newData
        // Redraws every row, because no per-item change is reported.
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_riwayat_pencarian, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val riwayatPencarian = dataRiwayatPencarian[i]
        // Entries must be non-null; a null slot throws here.
        holder.bindRiwayatPencarian(riwayatPencarian!!,i)
    }

    override fun getItemCount(): Int {
        return dataRiwayatPencarian.size
    }

    inner class ViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {
        private val tvRiwayatPencarian = itemView.findViewById(R.id.tv_riwayat_pencarian) as TextView
        private val btnHapus = itemView.findViewById(R.id.btn_hapus) as ImageView


        fun bindRiwayatPencarian(riwayatPencarian: String, i:Int) {
            tvRiwayatPencarian.text = riwayatPencarian
            btnHapus.setOnClickListener {
            // Passes the position captured at bind time, not a live adapter position.
            itemClickListener.onItemClick(i)
            }
            itemView.setOnClickListener {
                // Paging is reset to 0 and the query is recorded before searchHadits runs, with an
                // empty second argument and the fragment's language. The filter reset and the
                // history refresh come after the search.
                mainActivity.pageCari = 0
                mainActivity.userLocalData!!.setPageList(0)
                mainActivity.userLocalData!!.addSearch(riwayatPencarian)
                mainActivity.selectedSuggestion = ""
                mainActivity.setValueSearch(riwayatPencarian)
                mainActivity.searchHadits(riwayatPencarian,"",fragmentSearch.getBahasa())
                mainActivity.resetFilter()
                fragmentSearch.updateRiwayatPencarian()
            }
        }

    }
}
