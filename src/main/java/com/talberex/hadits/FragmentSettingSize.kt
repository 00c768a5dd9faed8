/*
 * Lists three text sizes as a single-choice list and records the tapped one in MainActivity. The
 * displayed titles differ from the stored names Small, Medium and Large, and the when blocks
 * translate between them by list position in both directions. A tap stores the new size name, then
 * calls updateFont with the font already in use, so only the size setting changes.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.talberex.ufuq.ui.metode.DataRadioButton

class FragmentSettingSize : DialogFragment() {

    private lateinit var mainActivity: MainActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_setting, container, false)

        mainActivity = activity as MainActivity

        val listView = view.findViewById<ListView>(R.id.radioGroupFont)
        val radioBtnList = ArrayList<DataRadioButton>()
        // Starts at 0 for the adapter; the when below then sets it from fontSizeName.
        var selectedItem = 0

        radioBtnList.add(itemContents(1, "Kecil", "", 12))
        radioBtnList.add(itemContents(2, "Sedang", "", 14))
        radioBtnList.add(itemContents(3, "Besar", "", 16))

        val customRadioButton = CustomRadioButtonRight(requireContext(), mainActivity, R.layout.layout_setting, radioBtnList,
            selectedItem)
        // Any name other than Medium or Large, including Small, preselects the first row.
        selectedItem = when (mainActivity.fontSizeName) {
            "Medium" -> {
                1
            }
            "Large" -> {
                2
            }
            else -> {
                0
            }
        }
        customRadioButton.setSelectedIndex(selectedItem)

        listView.adapter = customRadioButton
        listView.isClickable = true

        listView.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View, index: Int, _: Long ->
                customRadioButton.setSelectedIndex(index)
                customRadioButton.notifyDataSetChanged()
                selectedItem = index

                // set font
                when (index) {
                    // fontSizeName is assigned before updateFont runs, and the current fontName is
                    // passed back unchanged. Index 2 and higher fall to Large.
                    0 -> {
                        mainActivity.fontSizeName = "Small"
                        mainActivity.updateFont(mainActivity.fontName, 24)
                    }
                    1 -> {
                        mainActivity.fontSizeName = "Medium"
                        mainActivity.updateFont(mainActivity.fontName, 24)
                    }
                    else -> {
                        mainActivity.fontSizeName = "Large"
                        mainActivity.updateFont(mainActivity.fontName, 24)
                    }
                }
            }

        return view
    }

    /**
     * Same builder as in FragmentSettingFont. The font key is empty here because size rows carry
     * no font.
     */
    private fun itemContents(
        id: Int,
        nameFont: String,
        mFont: String,
        mSize: Int
    ): DataRadioButton {
        val items = DataRadioButton()
        items.setId(id)
        items.setmTitle(nameFont)
        items.setmFont(mFont)
        items.setmSize(mSize)

        return items
    }

    companion object
}
