/*
 * Builds the reading-settings screen: two checkboxes toggle the stored readMode and onlyMatan
 * flags, and two rows open the font and font-size pages through MainActivity.setActivePage. The
 * checkboxes start from values read out of userLocalData. A change is written back only when the
 * user is both logged in and PRO; otherwise the change listener unticks the box again. For users
 * who fail either check, an extra click listener opens a dialog whose Ok button moves to the
 * purchase page. Two labels show the current font and size names and are refreshed whenever the
 * screen resumes or is unhidden.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

class FragmentSettingBaca : Fragment() {

    /**
     * Set in onCreateView from the host activity and used by the listeners, the refresh code and
     * alertOk.
     */
    private var mainActivity: MainActivity? = null
    private var tvFontSize: TextView? = null
    private var tvFontName: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_setting_baca, container, false)

        val btnFont = view.findViewById<RelativeLayout>(R.id.btnFontArab)
        val btnFontSize = view.findViewById<RelativeLayout>(R.id.btnFontSize)
        val checkMode = view.findViewById<CheckBox>(R.id.checkModeBaca)
        val onlyMatan = view.findViewById<CheckBox>(R.id.checkOnlyMatan)
        tvFontSize = view.findViewById(R.id.tvFontSize)
        tvFontName = view.findViewById(R.id.tvFontName)

        // The cast throws if the fragment sits in any other activity, and the !! reads below throw
        // if userLocalData is null.
        mainActivity = activity as MainActivity
        val isReadMode = mainActivity?.userLocalData?.getBooleanKeyValue("readMode")!!
        val isOnlyMatan = mainActivity?.userLocalData?.getBooleanKeyValue("onlyMatan")!!
        checkMode.isChecked = isReadMode
        onlyMatan.isChecked= isOnlyMatan

        // Unticking from inside the listener fires it once more with false. That call lands in the
        // same branch and leaves the box unchanged, so it does not loop.
        checkMode.setOnCheckedChangeListener { _, b ->
            if (mainActivity!!.isPro() && mainActivity?.userLocalData!!.getUserLoggedIn()) {
                mainActivity?.userLocalData?.storeKeyValue("readMode", b)
            } else {
                checkMode.isChecked = false
            }
        }
        onlyMatan.setOnCheckedChangeListener { _, b ->
            if (mainActivity!!.isPro() && mainActivity?.userLocalData!!.getUserLoggedIn()) {
                mainActivity?.userLocalData?.storeKeyValue("onlyMatan", b)
            } else {
                onlyMatan.isChecked = false
            }
        }


        // Only one of the two alert sets is attached: the login message takes precedence over the
        // PRO message, and logged-in PRO users get no click listener at all.
        if (!mainActivity?.userLocalData!!.getUserLoggedIn()) {
            checkMode.setOnClickListener {
                alertOk("Mohon login sebelum mengatur Mode Baca atau Hanya Isi Hadits", false, "")
            }
            onlyMatan.setOnClickListener {
                alertOk("Mohon login sebelum mengatur Mode Baca atau Hanya Isi Hadits", false, "")
            }
        } else if (!mainActivity!!.isPro()) {
            checkMode.setOnClickListener {
                alertOk("Fitur ini hanya tersedia bagi pengguna PRO.", true, "mode baca")
            }
            onlyMatan.setOnClickListener {
                alertOk("Fitur ini hanya tersedia bagi pengguna PRO.", true, "hanya matan")
            }
        }

        btnFont.setOnClickListener {
            mainActivity?.setActivePage("settingfont")
        }

        btnFontSize.setOnClickListener {
            mainActivity?.setActivePage("settingsize")
        }

        return view
    }

    /**
     * onResume covers a fresh or returning fragment. onHiddenChanged covers show and hide
     * transactions, which do not resume it, so both apply the same refresh.
     */
    override fun onResume() {
        super.onResume()
        tvFontSize!!.text = mainActivity?.fontSizeName
        tvFontName!!.text = getNameFont(mainActivity!!.fontName)

        mainActivity?.supportActionBar!!.title = getString(R.string.customize_reading_display)
        mainActivity?.supportActionBar!!.subtitle = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            tvFontSize!!.text = mainActivity?.fontSizeName
            tvFontName!!.text = getNameFont(mainActivity!!.fontName)

            mainActivity?.supportActionBar!!.title = getString(R.string.customize_reading_display)
            mainActivity?.supportActionBar!!.subtitle = null
        }
    }

    fun alertOk(message: String, isNeedPro: Boolean, mode: String) {
        val alertOk: AlertDialog.Builder = AlertDialog.Builder(activity as MainActivity, R.style.AlertDialogTheme)
        alertOk.setTitle(getString(R.string.app_name_v2))
        alertOk.setMessage(message)
        alertOk.setCancelable(false)
        // Ok always opens the purchase page. Only for PRO prompts is the origin recorded first,
        // for example setting baca/mode baca.
        alertOk.setPositiveButton("Ok") { _, _ ->
            if (isNeedPro) mainActivity?.setLastScreen("setting baca/$mode")
            mainActivity?.setActivePage("purchase")
        }
        alertOk.show()
    }

    /**
     * Keys match those passed to updateFont by FragmentSettingFont. Any unmatched key, including
     * UthmanicHafs1Ver09, falls back to Uthman Hafs.
     */
    private fun getNameFont(name: String) : String {
        return when (name) {
            "LateefRegOT" -> "Lateef"
            "Scheherazade-R" -> "Scheherazade"
            "DroidNaskh" -> "Droid Naskh"
            "UthmanTN1Ver10" -> "Uthman Taha"
            else -> "Uthman Hafs"
        }
    }
}
