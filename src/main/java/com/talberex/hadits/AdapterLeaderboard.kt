package com.talberex.hadits

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talberex.hadits.api.response.Dataleaderboard
import com.talberex.hadits.api.response.DataleaderboardBaca
import com.talberex.hadits.api.response.DataleaderboardCari
import com.talberex.hadits.api.response.DataleaderboardShare

/**
 * Previous lists give each email's earlier standing; the current user's row is matched by email
 * and drawn with their own rank.
 */
class AdapterLeaderboard (private val listLeaderboard : List<Dataleaderboard>,
                          private val dataPreviousBaca : List<DataleaderboardBaca?>?,
                          private val dataPreviousCari : List<DataleaderboardCari?>?,
                          private val dataPreviousShare : List<DataleaderboardShare?>?,
                          private val email : String,
                          private val rank : Int,
                          private val isFrom : String) : RecyclerView.Adapter<AdapterLeaderboard.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_leaderboard, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindingPerhitunganPoin(
            listLeaderboard[position],
            dataPreviousBaca,
            dataPreviousCari,
            dataPreviousShare,
            email,
            position,
            rank,
            isFrom
        )
    }

    override fun getItemCount(): Int {
        return listLeaderboard.size
    }

    inner class ViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView){

        // Colours and background from the layout, restored on rows that are not the current user's.
        private val defaultRankColors = containerView.findViewById<TextView>(R.id.tv_rank).textColors
        private val defaultNamaColors = containerView.findViewById<TextView>(R.id.tv_nama).textColors
        private val defaultPoinColors = containerView.findViewById<TextView>(R.id.tv_poin).textColors
        private val defaultBackground = containerView.findViewById<LinearLayout>(R.id.item_container).background

        /**
         * Metode perhitungan poin
         *
         * @param data Dataleaderboard, Data dari leaderboard
         * @param listBaca List<DataleaderboardBaca?>?, list previous response dari baca
         * @param listCari List<DataleaderboardCari?>?, list previous response dari cari
         * @param listShare List<DataleaderboardShare?>?, list previous response dari share
         * @param position Int, posisi berapa dari hasil leaderboard tersebut
         */
        fun bindingPerhitunganPoin(
            data: Dataleaderboard,
            listBaca: List<DataleaderboardBaca?>?,
            listCari: List<DataleaderboardCari?>?,
            listShare: List<DataleaderboardShare?>?,
            email: String,
            position: Int,
            rank: Int,
            isFrom: String
        ){
            val tvRank = itemView.findViewById<TextView>(R.id.tv_rank)
            val tvNama = itemView.findViewById<TextView>(R.id.tv_nama)
            val tvPoin = itemView.findViewById<TextView>(R.id.tv_poin)
            val imgRank = itemView.findViewById<ImageView>(R.id.img_rank)
            val itemContainer = itemView.findViewById<LinearLayout>(R.id.item_container)

            // Other users are shown masked; the current user's row overwrites this with the full
            // username below.
            tvNama.text = maskingName(data.username ?: "")
            tvPoin.text = data.jumlah.toString()
            // Position is zero-based, so the first row shows rank 1.
            tvRank.text = (position+1).toString()

            // Highlight colours and background are set here and restored to the layout's own in the
            // else branch, so a recycled holder does not keep them on another user's row.
            if(data.email == email){
                /**
                 * Kalau data email adalah user Anda
                 */
                /**
                 * berdasarkan dari menu
                 */
                if (isFrom == "baca" ){
                    // indexOfFirst gives -1 when the email is absent; a null list also gives -1,
                    // and 0 only comes from a match at the head.
                    val index = listBaca?.indexOfFirst { it?.email == data.email} ?: -1
                    setImage(imgRank, index, rank, itemView.context)
                }else if(isFrom == "cari"){
                    val index = listCari?.indexOfFirst { it?.email == data.email} ?: -1
                    setImage(imgRank, index, rank, itemView.context)
                }else{
                    val index = listShare?.indexOfFirst { it?.email == data.email} ?: -1
                    setImage(imgRank, index, rank, itemView.context)
                }

                tvNama.text = data.username
                // The current user's row shows their overall rank instead of the row position.
                tvRank.text = rank.toString()
                tvRank.setTextColor(itemView.context.resources.getColor(R.color.colorPrimaryDark))
                tvNama.setTextColor(itemView.context.resources.getColor(R.color.colorPrimaryDark))
                tvPoin.setTextColor(itemView.context.resources.getColor(R.color.colorPrimaryDark))
                itemContainer.background = itemView.context.resources.getDrawable(R.color.ufuq_primary_50)

            }else{
                tvRank.setTextColor(defaultRankColors)
                tvNama.setTextColor(defaultNamaColors)
                tvPoin.setTextColor(defaultPoinColors)
                itemContainer.background = defaultBackground
                if (isFrom == "baca" ){
                    val index = listBaca?.indexOfFirst { it?.email == data.email} ?: -1
                    // Other rows compare their previous index with this list position.
                    setImage(imgRank, index, position, itemView.context)
                }else if(isFrom == "cari"){
                    val index = listCari?.indexOfFirst { it?.email == data.email} ?: -1
                    setImage(imgRank, index, position, itemView.context)
                }else{
                    val index = listShare?.indexOfFirst { it?.email == data.email} ?: -1
                    setImage(imgRank, index, position, itemView.context)
                }
            }

        }
    }

    /**
     * Metode set image
     *
     * @param imageView
     * @param index
     * @param position
     * @param context
     */
    private fun setImage(imageView: ImageView, index: Int, position: Int, context: Context) {
        // Index -1 (absent from the previous list, or no previous list) shows the flat strip.
        if (index < 0) {
            imageView.setImageDrawable(context.resources.getDrawable(R.drawable.strip))
        } else {
            // A larger previous index than current position means the user moved up, e.g. previous
            // 5, now 2 shows the up caret.
            if (index > position) {
                imageView.setImageDrawable(context.resources.getDrawable(R.drawable.caret_up))
            } else if (index < position) {
                imageView.setImageDrawable(context.resources.getDrawable(R.drawable.caret_down_red))
            } else {
                imageView.setImageDrawable(context.resources.getDrawable(R.drawable.strip))
            }
        }
    }


    /**
     * metode untuk perubahan nama
     *
     * @param string String ex. Andi Pratama @andip
     *
     * @return String ex. Andi *****
     */
    private fun maskingName(string: String):String{
        // Keeps the text before the first space and before any "@", then adds five stars; "Andi
        // Pratama" gives "Andi *****".
        return string.split(" ")[0].substringBefore("@")+" "+"*".repeat(5)
    }

}
