/*
 * Shows a screen whose one clickable area, bPro, closes MainActivity's mBottomDialogSanad dialog
 * and then switches to the "propurchase" page. While the fragment takes part in the options menu,
 * it hides six of the host's menu items.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.ViewGroup
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment

class FragmentSanad_pro : Fragment() {
    private lateinit var rootView: View

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_fragment_sanad_pro, container, false)
        val bPro = rootView.findViewById<RelativeLayout>(R.id.bPro)
        // Without this call, onPrepareOptionsMenu below is never called for this fragment, so the
        // six menu items would stay visible.
        setHasOptionsMenu(true)
        bPro.setOnClickListener {
            (activity as MainActivity?)!!.mBottomDialogSanad?.dismiss()
            (activity as MainActivity?)!!.setActivePage("propurchase")
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Asks for a new layout pass each time the fragment comes back to the foreground.
        rootView.requestLayout()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Each findItem expects the id to exist in the host menu; a missing item returns null, and
        // setting isVisible then throws.
        menu.findItem(R.id.mn_bagikan).isVisible = false
        menu.findItem(R.id.mn_font).isVisible = false
        menu.findItem(R.id.mn_fontsize).isVisible = false
        menu.findItem(R.id.mn_laporkan).isVisible = false
        menu.findItem(R.id.mn_info).isVisible = false
        menu.findItem(R.id.mn_indexing).isVisible = false
    }
}
