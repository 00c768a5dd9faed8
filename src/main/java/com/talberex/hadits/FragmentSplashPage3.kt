/*
 * Shows the third feature page of the splash ViewPager, with image gs3 loaded through Glide. Next
 * smooth-scrolls to position 3. It needs a non-null context and a MainActivity host whose
 * splashScreen and mViewPager are non-null; otherwise the !! calls and the cast throw.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

class FragmentSplashPage3 : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_splash_page3, container, false)

        val next = rootView.findViewById<ImageView>(R.id.next)
        val ivPicture = rootView.findViewById<ImageView>(R.id.ivPicture)
        Glide.with(context!!).load(R.drawable.gs3).into(ivPicture)

        next.setOnClickListener {
            ((activity as MainActivity).splashScreen!!.mViewPager!!).setCurrentItem(3, true)
        }

        return rootView

    }
}
