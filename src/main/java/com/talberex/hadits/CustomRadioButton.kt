/*
 * ArrayAdapter that draws each DataRadioButton as a radio row showing the entry's title and an
 * Arabic sample in that entry's font and size. The row at selectedIndex is checked and highlighted
 * in the primary dark colour, and every other row gets neutral colours and a bordered background.
 * setSelectedIndex only stores the index, so the caller must make the list redraw for the change
 * to show. The typeface is loaded again from the MainActivity's assets on each getView call.
 */
package com.talberex.hadits

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.talberex.ufuq.ui.metode.DataRadioButton

class CustomRadioButton(
    context: Context,
    mainActivity: MainActivity,
    resource: Int,
    saveItemRadioButtonRight: List<DataRadioButton?>,
    selected: Int
) : ArrayAdapter<DataRadioButton>(context, resource, saveItemRadioButtonRight) {
    private var selectedIndex: Int
    private val mainActivity: MainActivity
    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Recycled rows are reused as they are, so both branches below set every colour and
        // background rather than relying on the layout's defaults.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.radio_button_custom, null)
        }
        val buttonRight = convertView!!.findViewById<RadioButton>(R.id.customRadio)
        val bgCustomRadio = convertView.findViewById<LinearLayout>(R.id.bgCustomRadio)
        val tvFontName = convertView.findViewById<TextView>(R.id.tvFontName)
        val tvArabic = convertView.findViewById<TextView>(R.id.tvArabic)
        val lineCustom = convertView.findViewById<View>(R.id.lineCustom)
        buttonRight.isChecked = selectedIndex == position
        if (selectedIndex == position) {
            tvFontName.setTextColor(context.resources.getColor(R.color.colorPrimaryDark))
            tvArabic.setTextColor(context.resources.getColor(R.color.colorPrimaryDark))
            bgCustomRadio.setBackgroundResource(R.drawable.bg_selected_upgrade_pro)
            lineCustom.setBackgroundResource(R.color.colorPrimaryDark)
        } else {
            tvFontName.setTextColor(context.resources.getColor(R.color.ufuq_neutral_900))
            tvArabic.setTextColor(context.resources.getColor(R.color.ufuq_neutral_500))
            bgCustomRadio.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            lineCustom.setBackgroundResource(R.color.ufuq_neutral_300)
        }
        val dataRadioButton = getItem(position)
        if (dataRadioButton != null) {
            tvFontName.text = dataRadioButton.getmTitle()
            // The asset path is built from the font name. For example, a name of Amiri loads
            // fonts/Amiri.ttf, and a name with no matching file makes createFromAsset throw.
            tvArabic.typeface =
                Typeface.createFromAsset(mainActivity.assets, "fonts/" + dataRadioButton.getmFont() + ".ttf")
            tvArabic.textSize = dataRadioButton.getmSize().toFloat()
        }
        return convertView
    }

    init {
        this.mainActivity = mainActivity
        selectedIndex = selected
    }
}
