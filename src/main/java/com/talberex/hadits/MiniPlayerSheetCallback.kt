/*
 * Bottom sheet callback for the podcast player dialog: expanding the sheet hides MainActivity's
 * mini player, and reaching the hidden state dismisses the dialog. The behavior arrives through a
 * Ref, so it can be filled in after this callback is created, but it must be set before any slide
 * occurs.
 */
package com.talberex.hadits

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlin.jvm.internal.Ref
import kotlin.math.abs

class MiniPlayerSheetCallback(
    private val podcast: FragmentPodcast,
    private val bottomSheetDialog: BottomSheetDialog,
    private val bottomSheetBehavior: Ref.ObjectRef<BottomSheetBehavior<View>?>
) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        when (newState) {
            STATE_EXPANDED -> {
                (podcast.activity as MainActivity).hideMiniPlayer()
            }
            STATE_HIDDEN -> {
                bottomSheetDialog.dismiss()
            }
            else -> {}
        }
    }

    /**
     * Any slide that starts from the expanded state forces the sheet to collapsed and then to
     * hidden. Once the sheet reports the hidden state, the hidden branch of onStateChanged
     * dismisses the dialog.
     */
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        if (bottomSheetBehavior.element!!.state == STATE_EXPANDED && abs(slideOffset) > 0) {
            bottomSheetBehavior.element!!.state = STATE_COLLAPSED
            bottomSheetBehavior.element!!.state = STATE_HIDDEN
        }
    }
}
