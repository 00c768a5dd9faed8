/*
 * Lists FontSizeModel choices as cells and highlights the one at selectedIndex; setSelected moves
 * the highlight and redraws. Each cell gets its title, text size and, when named, a font loaded
 * from assets with a taller background. On a view's first bind its inflated height and typeface
 * are saved in view tags, so a reused cell for an entry without a font can restore them. getItem
 * returns null and getItemId 0, so callers work by position.
 */
package com.talberex.hadits

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

class FontSizeAdapterV2(private val listDataFontSize: List<FontSizeModel>, private val context: Context, private var selectedIndex: Int, private val mainActivity: MainActivity) : BaseAdapter() {
    /**
     * Refer to the cell views of the latest getView call and are overwritten on every bind.
     */
    private lateinit var tvFontSize: TextView
    private lateinit var bgFontSize: LinearLayout
    private lateinit var bgHeight: LinearLayout
    private var layoutInflater: LayoutInflater? = null
    fun setSelected(position: Int){
        this.selectedIndex = position
        notifyDataSetChanged()
        // Logs the chosen position through the activity's ErrorLog under the tag trackdclick.
        mainActivity.ErrorLog("trackdclick","ada "+position)
    }

    override fun getItem(p0: Int): Any? {
        return null
    }

    override fun getItemId(p0: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return listDataFontSize.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        if (layoutInflater == null) {
            layoutInflater = (context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?)!!
        }
        var convertView: View? = convertView
        if (convertView == null) {
            convertView = layoutInflater!!.inflate(R.layout.item_font_size, null)

        }
        tvFontSize = convertView!!.findViewById(R.id.tv_font_size)
        bgFontSize = convertView!!.findViewById(R.id.bg_font_size)
        bgHeight = convertView!!.findViewById(R.id.bgHeight)
        // Saved only while the tag is empty, so the inflated height survives later changes to this
        // view.
        if (bgHeight.tag == null) bgHeight.tag = bgHeight.layoutParams.height
        if (tvFontSize.tag == null) tvFontSize.tag = tvFontSize.typeface ?: Typeface.DEFAULT
        if (selectedIndex == position) {
            tvFontSize.setTextColor(context!!.resources.getColor(R.color.colorPrimaryDark))
            bgFontSize.setBackgroundResource(R.drawable.bg_selected_upgrade_pro)
        } else {
            tvFontSize.setTextColor(context!!.resources.getColor(R.color.ufuq_neutral_500))
            bgFontSize.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100)
        }
        tvFontSize.text = listDataFontSize!![position].title



        // Example: font "x" loads fonts/x.ttf from assets on every bind of that row.
        if(listDataFontSize!![position].font.length>0){
            tvFontSize.typeface = Typeface.createFromAsset(mainActivity.assets, "fonts/" + listDataFontSize!![position].font+".ttf")

            val newHeight = context!!.resources.getDimensionPixelSize(R.dimen.new_height_bg_font)
            val layoutParams: ViewGroup.LayoutParams = bgHeight!!.layoutParams
            // The taller height is set back to the inflated one for a cell without a font.
            layoutParams.height =newHeight
            bgHeight!!.layoutParams = layoutParams
        } else {
            // Restores the typeface saved in the tag on this view's first bind.
            tvFontSize.typeface = tvFontSize.tag as Typeface
            val layoutParams: ViewGroup.LayoutParams = bgHeight.layoutParams
            layoutParams.height = bgHeight.tag as Int
            bgHeight.layoutParams = layoutParams
        }
        // TextView.setTextSize(float) takes the value in sp.
        tvFontSize.textSize = listDataFontSize!![position].size.toFloat()
        return convertView
    }

}
