/*
 * Shows whether a newer data version is available and lets the user start the update. When the
 * view is built, it reads the stored version and item totals for two data sets from UserLocalData.
 * It passes those totals and a page count on to MainActivity, and shows the update button only
 * when the stored version differs from the current one. The update itself is handed to
 * MainActivity; this fragment only holds the views and counts. onCreateView needs onAttach and
 * onCreate to have run first, because it uses both mainActivity and userLocalData.
 */
package com.talberex.hadits

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.util.Locale
import kotlin.math.ceil

class FragmentUpdateData : Fragment() {
    companion object

    private var mainActivity: MainActivity? = null
    private var llData: LinearLayout? = null
    private var llFawaid: LinearLayout? = null
    private var llProgres: LinearLayout? = null
    private var tvUpdate: TextView? = null
    private var mButton: LinearLayout? = null
    private var mProgressText: TextView? = null
    private var mProgressBar: LinearProgressIndicator? = null
    private var total: Int = 0
    private var totalFawaid: Int = 0
    private var userLocalData : UserLocalData? = null
    private var pageLoco = 1
    private var maxPage: Int = 1
    private var pageFawaid: Int = 1
    /**
     * Runs after onAttach and before onCreateView, so userLocalData is ready by the time the view
     * reads stored values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        userLocalData = UserLocalData(context)
        super.onCreate(savedInstanceState)
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mainActivity = (activity as MainActivity?)      //saving the parent activity context
    }
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fragment_update_data, container, false)
        val tvVersion = view.findViewById(R.id.mVersi) as TextView
        mButton = view.findViewById(R.id.mUpdate) as LinearLayout
        val versiAyat = (userLocalData)!!.getStringKeyValue("locoVersi");
        total = (userLocalData)!!.getIntKeyValue("locoTotal");
        mainActivity!!.setTotal(((userLocalData)!!.getIntKeyValue("locoTotal")));
        val versiFawaid = (userLocalData)!!.getStringKeyValue("fawaidVersi");
        totalFawaid = (userLocalData)!!.getIntKeyValue("fawaidTotal");
        mainActivity!!.setTotalFawaid((userLocalData)!!.getIntKeyValue("fawaidTotal"));
        llProgres = view.findViewById(R.id.mnProgress) as LinearLayout
        llData = view.findViewById(R.id.mnUpdateBerhasil) as LinearLayout
        llFawaid = view.findViewById(R.id.mnUpdateFawaid) as LinearLayout
        llFawaid!!.visibility = View.GONE
        llData!!.visibility = View.GONE
        mProgressText = view.findViewById(R.id.mText) as TextView
        tvUpdate = view.findViewById(R.id.tvUpdate) as TextView
        mProgressBar = view.findViewById(R.id.progressBar) as LinearProgressIndicator
        view.findViewById<Button>(R.id.bBack).setOnClickListener {
            val activity = (activity as MainActivity)
            activity.onBackPressed()
        }
        // Starting the update hands control to MainActivity: it runs update(), switches to its
        // update view and passes true to setCancelUpdate.
        mButton!!.setOnClickListener {
            mainActivity!!.update()

            mainActivity!!.setUpdateView()
            mainActivity!!.setCancelUpdate(true)

        }
        // 30 items per page
        maxPage = ceil(total.toFloat() / 30.0).toInt()
        // The page count at 30 items per page rounds up so that a partial last page counts: a
        // total of 95 gives 95/30 = 3.17, so 4 pages, and a total of 0 gives 0 pages.
        mainActivity!!.setMaxPage(ceil(total.toFloat() / 30.0).toInt());


        // An update is offered only when the stored data version string differs from the one
        // recorded as current; equal strings hide the button and the update text and show the
        // plain version label.
        if (versiAyat != (userLocalData)!!.getStringKeyValue("currentLocoVersi")) {
            val langCode: String =  Locale.getDefault().getLanguage();
            var displayLang = "Ada update data versi "+versiAyat
            // Arabic and English devices get the English message; Indonesian and every other
            // language get the Indonesian one.
            when (langCode) {
                "id" -> {
                    displayLang = "Ada update data versi "+versiAyat
                }
                "ar" -> {
                    displayLang = "Data version " + versiAyat + " update is available"
                }
                "en" -> {
                    displayLang = "Data version " + versiAyat + " update is available"
                }
                else -> displayLang = "Ada update data versi "+versiAyat
            }
            tvVersion.text = displayLang
            mButton!!.visibility = View.VISIBLE

        } else {
            tvUpdate!!.visibility = View.GONE
            tvVersion.text = getString(R.string.version_data) + versiAyat
            mButton!!.visibility = View.GONE
        }

        return view
    }

    override fun onResume() {
        super.onResume()
    }
}
