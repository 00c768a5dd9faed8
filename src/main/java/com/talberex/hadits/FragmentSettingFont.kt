/*
 * Shows the five Arabic font choices as a single-choice list and applies the one the user taps.
 * The order of radioBtnList fixes each font's index. currentIndex maps MainActivity.fontName to
 * that index so the row can be preselected and scrolled to. The click handler maps a tapped index
 * back to a font key and passes it to updateFont. An unknown key, or Scheherazade-R, preselects
 * index 0.
 */
package com.talberex.hadits

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.talberex.ufuq.ui.metode.DataRadioButton

class FragmentSettingFont : Fragment() {

    private lateinit var mainActivity: MainActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_setting, container, false)

        mainActivity = activity as MainActivity

        val listView = view.findViewById<ListView>(R.id.radioGroupFont)
        val radioBtnList = ArrayList<DataRadioButton>()
        // Handed to the adapter as its initial selection; setSelectedIndex below replaces it with
        // the current font's index.
        var selectedItem = 0

        radioBtnList.add(itemContents(1, "Scheherazade", "Scheherazade-R", 26))
        radioBtnList.add(itemContents(2, "Lateef", "LateefRegOT", 26))
        radioBtnList.add(itemContents(3, "Droid Naskh", "DroidNaskh", 20))
        radioBtnList.add(itemContents(4, "Uthman Taha", "UthmanTN1Ver10", 26))
        radioBtnList.add(itemContents(5, "Uthman Hafs", "UthmanicHafs1Ver09", 26));

        val customRadioButton = CustomRadioButton(requireContext(), mainActivity, R.layout.layout_setting, radioBtnList,
            selectedItem)
        // Must stay in step with the radioBtnList order; for example, DroidNaskh is the third
        // entry, so it maps to index 2.
        val currentIndex = when (mainActivity.fontName) {
            "LateefRegOT" -> {
                1
            }
            "DroidNaskh" -> {
                2
            }
            "UthmanTN1Ver10" -> {
                3
            }
            "UthmanicHafs1Ver09" -> {
                4
            }
            else -> {
                0
            }
        }
        customRadioButton.setSelectedIndex(currentIndex)

        listView.adapter = customRadioButton
        listView.isClickable = true

        // jump to selected item
        Handler().postDelayed(
            {
                // The 100 ms delay lets the list attach its adapter and lay out before scrolling.
                // Handler() binds to the looper of the thread running onCreateView.
                listView.smoothScrollToPosition(currentIndex)
            },
            100
        )

        listView.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View, index: Int, _: Long ->
                customRadioButton.setSelectedIndex(index)
                // Rebinds the visible rows so they reflect the new selected index.
                customRadioButton.notifyDataSetChanged()
                selectedItem = index

                // set font
                when (index) {
                    // Indices follow the radioBtnList order; index 4 and anything past it fall to
                    // the Uthman Hafs branch.
                    0 -> {
                        mainActivity.updateFont("Scheherazade-R", 34)
                    }
                    1 -> {
                        mainActivity.updateFont("LateefRegOT", 34)
                    }
                    2 -> {
                        mainActivity.updateFont("DroidNaskh", 24)
                    }
                    3 -> {
                        mainActivity.updateFont("UthmanTN1Ver10", 26)
                    }
                    else -> {
                        mainActivity.updateFont("UthmanicHafs1Ver09", 26)
                    }
                }
            }

        return view
    }

    /**
     * Wraps one row's id, title, font key and size in a DataRadioButton through its setters; the
     * id counts from 1 while list indices count from 0.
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
