/*
 * Displays a hadith text, plus a link built from its imam and number, all taken from the fragment
 * arguments.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import kotlin.text.substringBefore

class FragmentPopupArbain : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_popup_arbain, container, false)
        val args = arguments
        var content = ""
        var imam = ""
        var no = 0
        // Values are read only when the arguments contain "content". In that case title, content
        // and imam must all be present, because each getString is asserted non-null, and noHadits
        // falls back to 0.
        if (args != null) {
            when {
                args.containsKey("content") -> {
                    args.getString("title")!!
                    content = args.getString("content")!!
                    imam = args.getString("imam")!!
                    no = args.getInt("noHadits", 0)
                }
            }
        }
        // Shows only the text before the first "(HR.", so "Text (HR. X)" displays "Text ". Without
        // that marker, the whole content is shown.
        view.findViewById<TextView>(R.id.lContent).text = content.substringBefore("(HR.")
        view.findViewById<TextView>(R.id.lLink).text = "https://hadits.example/$imam/$no"
        return view
    }
}
