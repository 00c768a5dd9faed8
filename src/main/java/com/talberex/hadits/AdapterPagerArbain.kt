/*
 * Builds one popup fragment per entry of a JSON array shown in a ViewPager2. Each entry's "imam",
 * "no_hadits" and "contents" go into a Bundle as title, content, imam and noHadits. How the title
 * is built depends on the imam name, with most names resolved through the activity's getBuku.
 */
package com.talberex.hadits

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import org.json.JSONArray

class AdapterPagerArbain(
    fragment: Fragment,
    private val listArbain: JSONArray?,
    private val activity : MainActivity
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        // listArbain must be non-null here; the page count is the array length.
        return listArbain!!.length()
    }

    override fun createFragment(position: Int): Fragment {
        val fragment : Fragment = FragmentPopupArbain()

        val bundle = Bundle()
        val i = listArbain!!.optJSONObject(
            position
        )
        val imam = i.optString("imam")
        val noHadits = i.optInt("no_hadits")

        // These two imam names go into the title as they are; any other name is looked up with
        // getBuku, and the book's judul is used in the title.
        if(imam == "Ad-Daruquthni" || imam == "Al Hujjah"){
            bundle.putString("title",activity.getString(R.string.HR)+". "+imam+" "+i.optString("no_hadits"))
            bundle.putString("content",i.optString("contents"))
            bundle.putString("imam", imam)
            bundle.putInt("noHadits", noHadits)
        }else{
            val buku = activity.getBuku(imam)!!
            bundle.putString("title",activity.getString(R.string.HR)+". "+buku.judul+" "+i.optString("no_hadits"))
            // "- http" becomes two newlines before "http", so "teks - http..." turns into "teks
            // \n\nhttp...", putting the link in its own paragraph.
            bundle.putString("content",i.optString("contents").replace("- http","\n\nhttp"))
            bundle.putString("imam", imam)
            bundle.putInt("noHadits", noHadits)
        }

        fragment.arguments = bundle

        return fragment
    }

}
