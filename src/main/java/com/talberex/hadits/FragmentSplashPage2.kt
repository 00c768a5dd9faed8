/*
 * Shows the second feature page of the splash ViewPager, loading gs2 with Glide. Its next arrow
 * smooth-scrolls the pager to position 2. It logs no view event. It needs a non-null context, and
 * a MainActivity host whose splashScreen and mViewPager are set.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

class FragmentSplashPage2: Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_splash_page2, container, false)

        val next = rootView.findViewById<ImageView>(R.id.next)
        val ivPicture = rootView.findViewById<ImageView>(R.id.ivPicture)
        Glide.with(context!!).load(R.drawable.gs2).into(ivPicture)
        // Each page's arrow jumps to a fixed index, one past its own position.
        next.setOnClickListener {
            ((activity as MainActivity).splashScreen!!.mViewPager!!).setCurrentItem(2, true)
        }

        return rootView

    }
}
