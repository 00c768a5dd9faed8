/*
 * Shows the fourth feature page of the splash ViewPager, with image gs4 loaded through Glide. Its
 * next arrow smooth-scrolls to position 4, the page after this one. It relies on a non-null
 * context and a MainActivity host whose splashScreen and mViewPager are already set.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

class FragmentSplashPage4 : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_splash_page4, container, false)

        val next = rootView.findViewById<ImageView>(R.id.next)
        val ivPicture = rootView.findViewById<ImageView>(R.id.ivPicture)
        Glide.with(context!!).load(R.drawable.gs4).into(ivPicture)
        next.setOnClickListener {
            ((activity as MainActivity).splashScreen!!.mViewPager!!).setCurrentItem(4, true)
        }

        return rootView

    }
}
