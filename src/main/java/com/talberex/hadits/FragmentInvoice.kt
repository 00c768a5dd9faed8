/*
 * Screen with two buttons that pass work to MainActivity: one lets the user pick a picture
 * previewed in the imageprev view, the other starts the upload.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment

class FragmentInvoice : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Looked up once per view creation; both click handlers use this captured reference with
        // !!.
        val activity = getActivity() as MainActivity?
        val view = inflater.inflate(R.layout.fragment_invoice, container, false)
        view.findViewById<Button>(R.id.cpic).setOnClickListener {
            activity!!.browsePic(view.findViewById<ImageView>(R.id.imageprev))
        }
        view.findViewById<Button>(R.id.mupload).setOnClickListener {
            activity!!.upload()
        }

        return view
    }
}
