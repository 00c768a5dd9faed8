/*
 * Shows a list of hadiths from a JSON array, turning each object into a PageModel that a
 * HaditArbainViewHolder renders. The inflater is taken from the RecyclerView's context when the
 * adapter is attached and dropped on detach, so holders can only be created while the adapter is
 * attached. Titles join the R.string.HR text, a source name and the object's "no_hadits".
 */
package com.talberex.hadits

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONArray

class PopupArbainAdapter(
        private val listArbain: JSONArray?, private val activity: MainActivity,
        private val alertDialog: BottomSheetDialog) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mInflater: LayoutInflater? = null
    private var imam = ""

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        mInflater = LayoutInflater.from(recyclerView.context)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        mInflater = null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val obj = listArbain!!.optJSONObject(position)
        val imam = obj.optString("imam")
        // optInt yields 0 when "no_hadits" is missing or not numeric, while the title below uses
        // the raw string.
        val goto_hadis = obj.optInt("no_hadits")
        var model : PageModel
        // These two sources have no book entry, so the imam name goes into the title and the
        // contents stay unchanged.
        if ( imam == "Ad-Daruquthni" || imam == "Al Hujjah"){
            val titleTxt = activity.getString(R.string.HR) +". "+imam+" "+obj.optString("no_hadits")
            model = PageModel(titleTxt,obj.optString("contents"), imam, goto_hadis)
        }else {
            val buku = activity.getBuku(imam)
            val titleTxt = activity.getString(R.string.HR) +". "+buku!!.judul+" "+obj.optString("no_hadits")
            val mContent = obj.optString("contents")
            var newContent = mContent.replace("- http","\n\nhttp")
            model = PageModel(titleTxt, newContent, imam, goto_hadis)
        }
        (holder as HaditArbainViewHolder).bind(model)
    }

    override fun getItemCount(): Int {
        return listArbain!!.length()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = HaditArbainViewHolder(this.mInflater!!,  parent)
        val parentWidth = activity.resources.displayMetrics.widthPixels
        return holder
    }
}
