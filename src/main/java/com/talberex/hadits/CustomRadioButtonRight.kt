/*
 * ArrayAdapter for a list of DataRadioButton options in which the radio is display-only and the
 * checked row is the one at selectedIndex. Each row takes one of three forms from its item data.
 * An image id of 0 with a font name shows the title plus a subtitle in that font, loaded from
 * fonts/<name>.ttf. An image id of 0 with an empty font name shows a subtitle at the item's size.
 * Any non-zero image id shows a flag image instead. setSelectedIndex only stores the index, and
 * the list must be redrawn to show the change.
 */
package com.talberex.hadits

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.talberex.ufuq.ui.metode.DataRadioButton

class CustomRadioButtonRight(
    context: Context,
    mainActivity: MainActivity,
    resource: Int,
    saveItemRadioButtonRight: List<DataRadioButton?>,
    selectedItem: Int
) : ArrayAdapter<DataRadioButton>(context, resource, saveItemRadioButtonRight) {
    private val mainActivity: MainActivity
    private var selectedIndex: Int
    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.radio_button_right, null)
        }
        val buttonRight = convertView!!.findViewById<RadioButton>(R.id.imgbuttonradio)
        val tvTitle = convertView.findViewById<TextView>(R.id.tvTitle)
        val tvSubtitleFont = convertView.findViewById<TextView>(R.id.tvSubtitleFont)
        val tvSubtitleSize = convertView.findViewById<TextView>(R.id.tvSubtitleSize)
        val imgFlag = convertView.findViewById<ImageView>(R.id.imgFlag)
        // The radio itself is not clickable, so it does not take the tap. Selection is left to
        // whatever handles the row and then calls setSelectedIndex.
        buttonRight.isClickable = false
        buttonRight.isChecked = selectedIndex == position
        // get item from array list by position/index (starts from 0)...
        val dataRightRadioButton = getItem(position)
        if (dataRightRadioButton != null) {
            // An image id of 0 means no image. For example, an item with image 0 and font "" falls
            // into the size-only branch, while an item with a drawable id such as R.drawable.x
            // goes to the flag branch.
            if (dataRightRadioButton.getmImage() == 0) {
                if (dataRightRadioButton.getmFont().length > 0) {
                    tvSubtitleFont.visibility = View.VISIBLE
                    tvSubtitleSize.visibility = View.GONE
                    tvTitle.text = dataRightRadioButton.getmTitle()
                    tvSubtitleFont.typeface = Typeface.createFromAsset(
                        mainActivity.assets,
                        "fonts/" + dataRightRadioButton.getmFont() + ".ttf"
                    )
                    tvSubtitleFont.textSize = dataRightRadioButton.getmSize().toFloat()
                } else {
                    tvSubtitleFont.visibility = View.GONE
                    tvSubtitleSize.visibility = View.VISIBLE
                    tvTitle.text = dataRightRadioButton.getmTitle()
                    tvSubtitleSize.textSize = dataRightRadioButton.getmSize().toFloat()
                }
            } else {
                tvSubtitleFont.visibility = View.GONE
                imgFlag.visibility = View.VISIBLE
                tvTitle.text = dataRightRadioButton.getmTitle()
                imgFlag.setImageResource(dataRightRadioButton.getmImage())
            }
        }
        return convertView
    }

    init {
        this.mainActivity = mainActivity
        selectedIndex = selectedItem
    }
}
