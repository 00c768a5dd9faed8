/*
 * A DialogFragment that inflates a fixed layout and wires its close button to dismiss. newInstance
 * only constructs it and passes no arguments, so the dialog has no state of its own to restore.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment

/**
 * Lists what a PRO subscription gives (layout_pro_advantages); the button closes it.
 */
class DialogFragmentProAdvantages : DialogFragment() {

    companion object {
        fun newInstance(): DialogFragmentProAdvantages {
            return DialogFragmentProAdvantages()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_pro_advantages, container, false)
        // dismiss is the only way out offered by the layout's button; the system back and
        // outside-touch behaviour stay DialogFragment's defaults.
        view.findViewById<Button>(R.id.close).setOnClickListener { dismiss() }
        return view
    }
}
