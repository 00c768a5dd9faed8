/*
 * Shows the biography of the imam currently held by the activity. onCreateView reads that imam,
 * asks the activity for its bio object and renders the bioContent field as HTML into a single
 * TextView. The fragment arguments are read into two fields in onCreate, before the view is built.
 */
package com.talberex.hadits

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class FragmentBioImam : Fragment() {

    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_bio_imam, container, false)
        val mContent = rootView.findViewById<TextView>(R.id.mContent)

        val act = requireActivity() as MainActivity

        // The activity's imam must be set before this view is created, and fetchBio must return
        // non-null, or the !! throws and view creation fails.
        val imam = act.imam!!
        act.ErrorLog("BIO","Imam $imam")
        val bio = act.fetchBio(imam)
        act.ErrorLog("BIO","Imam $bio")

        // From API 24 the flag form of fromHtml is used. Older versions fall back to the
        // one-argument call, so bioContent renders on both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mContent.text = Html.fromHtml(bio!!.optString("bioContent"), Html.FROM_HTML_MODE_LEGACY)
        } else {

            @Suppress("DEPRECATION")
            mContent.text = Html.fromHtml(bio!!.optString("bioContent"))
        }
        return rootView
    }

    companion object {

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
    }
}
