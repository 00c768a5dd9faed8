/*
 * Drives an audio bottom sheet from its behavior callbacks. Any drag away from the expanded state
 * pushes the sheet to hidden. Reaching hidden dismisses the dialog, and reaching expanded hides
 * the activity's mini player. The behavior is read through a reference holder and cast on each
 * use, so its element must already hold a BottomSheetBehavior when the first callback arrives.
 */
package com.talberex.hadits

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

class AudioSheetCallback (private val activity : MainActivity,private val bottomSheetDialog : BottomSheetDialog, private val bottomSheetBehavior : Ref.ObjectRef<*>
) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // A non-zero slide offset while the state is still expanded marks the start of a drag, and
        // the abs check lets an offset of 0 pass without closing.
        if ((bottomSheetBehavior.element as BottomSheetBehavior<*>).getState() == BottomSheetBehavior.STATE_EXPANDED && Math.abs(
                        slideOffset
                ) > 0) {
            (bottomSheetBehavior.element as BottomSheetBehavior<*>).setState(BottomSheetBehavior.STATE_COLLAPSED)
            (bottomSheetBehavior.element as BottomSheetBehavior<*>).setState(BottomSheetBehavior.STATE_HIDDEN)
        }
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        when (newState) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                activity.hideMiniPlayer()
            }
            BottomSheetBehavior.STATE_HIDDEN -> {
                bottomSheetDialog.dismiss()
            }
        }
    }
}
