/*
 * Shows the last splash page, which waits for the database. It shows a progress bar and
 * "Installing..." until loading ends, and shows finished texts if the database is already loaded
 * when the view is created. When loading ends, the host calls updateText to switch to the finished
 * texts and show Done. Tapping Done, if the database is loaded, clears first-run, empties the page
 * stack, sets the active page to home, marks the navigation as coming from the splash and starts
 * generateFTS.
 */
package com.talberex.hadits

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

class FragmentSplashPage5 : Fragment() {
    /**
     * Readable from outside but assigned only in onCreateView, so it stays null until the view
     * exists.
     */
    var mProgressView : ProgressBar? = null
        private set

    private var tvInstall : TextView? = null
    private var tvDetail : TextView? = null
    private var tvTitle : TextView? = null
    private var tvDone : TextView? = null
    private var tvInfo : TextView? = null
    private var llDone : LinearLayout? = null

    private var mainActivity: MainActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_splash_page5, container, false)

        mProgressView = rootView.findViewById<View>(R.id.pb_db) as ProgressBar
        tvInstall = rootView.findViewById(R.id.tv_install)
        val ivPicture = rootView.findViewById<ImageView>(R.id.ivPicture)
        Glide.with(requireContext()).load(R.drawable.gs5).into(ivPicture)
        tvDetail = rootView.findViewById(R.id.tv_detail)
        tvTitle = rootView.findViewById(R.id.tv_title)
        mainActivity = (activity as MainActivity?)


        tvDone = rootView.findViewById(R.id.tvDone)
        llDone = rootView.findViewById(R.id.llDone)
        // Done starts hidden; updateText makes it visible once the database is loaded.
        llDone!!.visibility = View.GONE
        tvInfo = rootView.findViewById(R.id.tvInfo)
        tvInfo!!.visibility = View.GONE

        // Checking at creation covers a database that finished loading before this page was built,
        // when the view is already in its finished state.
        if(mainActivity!!.isDbLoaded()) {
            Log.d("Spash4", "DBisLoaded ");
            showProgress(false)
            tvInstall!!.text = getString(R.string.done)
            tvInstall!!.visibility = View.GONE
            tvInfo!!.visibility = View.VISIBLE
            tvTitle!!.text = getString(R.string.page5_1)
            tvDetail!!.text = getString(R.string.page5_2)
        } else {
            tvInstall!!.text = "Installing..."
            showProgress(true)
            tvInstall!!.visibility = View.VISIBLE
        }

        // The load check is repeated here, so a tap made before loading finishes does nothing.
        llDone!!.setOnClickListener {
            mainActivity!!.logger("c_halaman_terakhir_fitur","click")
            if(mainActivity!!.isDbLoaded()) {
                mainActivity!!.userLocalData!!.setFirstRun(false)
                mainActivity!!.emptyStack()
                mainActivity!!.setActivePage("home")
                mainActivity!!.setFromSplash(true)

                mainActivity!!.generateFTS()
            }

        }

        return rootView

    }

    /**
     * All the view fields are filled in onCreateView, so calling this before the view is created
     * throws at the first !!.
     */
    fun updateText() {
        showProgress(false)
        // This text is set and then hidden two lines below, so it only shows if tvInstall is made
        // visible again.
        tvInstall!!.text = getString(R.string.lanjutkan)
        tvInfo!!.visibility = View.VISIBLE

        llDone!!.visibility = View.VISIBLE
        tvInstall!!.visibility = View.GONE

        tvTitle!!.text = getString(R.string.page5_1)
        tvDetail!!.text = getString(R.string.page5_2)

    }


    /**
     * Sets visibility at once, then fades alpha to 1 or 0 over the platform short animation time,
     * and sets the same visibility again when the fade ends. For example, show = false hides the
     * bar at once and fades alpha to 0.
     */
    private fun showProgress(show: Boolean) {
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
        mProgressView!!.visibility = if (show) View.VISIBLE else View.GONE
        mProgressView!!.animate().setDuration(shortAnimTime.toLong()).alpha(
            (if (show) 1 else 0).toFloat()
        ).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mProgressView!!.visibility = if (show) View.VISIBLE else View.GONE
            }
        })
    }
}
