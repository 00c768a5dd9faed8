/*
 * Shows a language picker during the splash flow, with Indonesian and English rows in a list
 * backed by CustomRadioButtonRight, and tracks the row the user last tapped. When the view is
 * created it logs a page-view event and, if fbLogger is non-null, an install event. It also resets
 * the activity's dataVersion to "0" and blanks releaseDate. When Done is tapped, the tracked index
 * picks the locale, the language-chosen flag is saved, and the activity restarts shortly after.
 */
package com.talberex.hadits

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView

import androidx.fragment.app.Fragment

import com.talberex.ufuq.ui.metode.DataRadioButton

import java.util.Locale

class FragmentSplashLanguage : Fragment() {
    private lateinit var mainActivity: MainActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                     savedInstanceState: Bundle?) : View {

        val rootView = inflater.inflate(R.layout.fragment_splash_language, container, false)

        val lvLanguage = rootView.findViewById<ListView>(R.id.radioGroupLanguage)
        val llDone = rootView.findViewById<LinearLayout>(R.id.llDone)

        val list : ArrayList<DataRadioButton> = ArrayList()

        // Both click listeners capture this local, so Done reads the row tapped last; it starts at
        // 0, so pressing Done without tapping a row chooses Indonesian.
        var mSelectedButton = 0

        mainActivity = activity as MainActivity
        mainActivity.logger("v_halaman_pilih_bahasa","view")
        mainActivity.fbLogger?.logEvent("install_aps")
        mainActivity.dataVersion = "0"
        mainActivity.releaseDate = ""

        // The order the items are added fixes the positions: 0 is Bahasa Indonesia and 1 is
        // English, which the Done handler relies on.
        list.add(itemContents(1,"Bahasa Indonesia",R.drawable.flag_ind))
        list.add(itemContents(2,"English",R.drawable.flag_eng))

        val adapter = CustomRadioButtonRight(requireContext(), mainActivity,
            R.layout.fragment_splash_language, list,
            mSelectedButton)

        lvLanguage.adapter = adapter

        lvLanguage.isClickable = true
        lvLanguage.onItemClickListener = AdapterView.OnItemClickListener() { adapterView, view, i, l ->
            adapter.setSelectedIndex(i)
            adapter.notifyDataSetChanged()
            // For example, tapping the English row gives i = 1, so Done later takes the English
            // branch.
            mSelectedButton = i
        }

        llDone.setOnClickListener {
            // Only index 0 maps to Indonesian; any other index falls through to English.
            if (mSelectedButton == 0) {
                mainActivity.updateLocale(requireContext(),Locale("id_ID"))
            } else {
                mainActivity.updateLocale(requireContext(),Locale.ENGLISH)
            }

            mainActivity.userLocalData!!.setLanguageSelected(true)
            // The restart is posted 500 ms later on the main looper, after this click has already
            // updated the locale and saved the flag.
            Handler(Looper.getMainLooper()).postDelayed({
                mainActivity.restartAcitivty(false)
            }, 500)

        }

        return rootView

    }

    /**
     * Builds one list row from a numeric id, a display title and a flag drawable resource id.
     */
    private fun itemContents(id: Int,titleIn: String,drawable: Int): DataRadioButton {
        val dataRadioButton = DataRadioButton()
        dataRadioButton?.id = id
        dataRadioButton?.setmTitle(titleIn)
        dataRadioButton?.setmImage(drawable)
        return dataRadioButton
    }
}
