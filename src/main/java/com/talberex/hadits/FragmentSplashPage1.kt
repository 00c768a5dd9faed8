/*
 * Shows the first feature page of the splash ViewPager, with image gs1 loaded through Glide, and
 * logs a page-view event on creation. Its next arrow smooth-scrolls the host's splash pager to
 * position 1. The host must be MainActivity, and its splashScreen and mViewPager must be non-null,
 * or the casts and !! throw.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

class FragmentSplashPage1 : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_splash_page, container, false)

        val next = rootView.findViewById<ImageView>(R.id.next)
        val ivPicture = rootView.findViewById<ImageView>(R.id.ivPicture)
        (activity as MainActivity).logger("v_halaman_pertama_fitur","view")
        Glide.with(requireContext()).load(R.drawable.gs1)
            .into(ivPicture)

        // Pager positions are zero-based, so 1 is the second page.
        next.setOnClickListener {
            ((activity as MainActivity).splashScreen!!.mViewPager!!).setCurrentItem(1, true)
        }

        return rootView

    }
}
