/*
 * Shows the splash image, loaded with Glide from a drawable, and the splash title. A delayed task
 * then moves the host MainActivity to the home page.
 */
package com.talberex.hadits

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

class SplashFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_splash, container, false)
        val iSplash = v.findViewById<ImageView>(R.id.iSplash)
        // context!! requires the fragment to be attached when its view is created.
        Glide.with(context!!).load(R.drawable.splash_screen).into(iSplash)
        val h = Handler()
        // After 3000 ms the host switches to "home", unless the splash was left before then
        // (activity finished or the page removed).
        h.postDelayed({
            // The cast assumes a MainActivity host; isAdded is tested first, so mainActivity!! is
            // only reached while attached.
            val mainActivity = activity as MainActivity?
            if (isAdded && !mainActivity!!.isFinishing) mainActivity.setActivePage("home")
        }, 3000)
        val splashTitle: TextView = v.findViewById(R.id.splashTitle)
        splashTitle.text = getString(R.string.splash_title)
        return v
    }
}
