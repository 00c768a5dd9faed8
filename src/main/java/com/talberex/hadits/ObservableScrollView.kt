/*
 * A ScrollView that passes each scroll change, with its new and old offsets, to the registered
 * listeners in the order they were added.
 */
package com.talberex.hadits

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class ObservableScrollView(context: Context?, attrs: AttributeSet?) :
    ScrollView(context, attrs) {
    /**
     * init fills this in, so the !! accesses below find a list once construction has finished.
     */
    private var mOnScrollChangedListeners: ArrayList<OnScrollChangedListener>? = null
    private fun initListeners() {
        mOnScrollChangedListeners = ArrayList<OnScrollChangedListener>(2)
    }

    fun addOnScrollChangedListener(onScrollChangedListener: OnScrollChangedListener) {
        mOnScrollChangedListeners!!.add(onScrollChangedListener)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        for (mOnScrollChangedListener in mOnScrollChangedListeners!!) {
            mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt)
        }
    }

    init {
        initListeners()
    }
}
