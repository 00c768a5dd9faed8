/*
 * Shows one playlist of hadith entries as a grid. onCreateView builds the items with getData from
 * the host MainActivity's playlist JSON, passes them to the adapter, and sends item and
 * footer-button clicks back to MainActivity. getData also sets title, which onHiddenChanged and
 * onResume copy to the action bar, so the title is correct only after the view has been created.
 * For non-pro users the grid shows two entries and then a "PRO" upgrade placeholder.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.util.Random
import org.json.JSONObject

class FragmentPlaylist : Fragment() {

    private var gridView: GridView? = null
    private var gridViewAdapter: GaleryHaditsAdapter? = null
    /**
     * Records each item's gradient by index (wrapping at the array size) so the next item can avoid matching it.
     */
    private val bgContent = IntArray(31)
    private var title = "Playlist"
    private var buttonunder: LinearLayout? = null
    private  var stringbuttonunder: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootview : View = inflater.inflate(R.layout.fragment_playlist, container, false)
        gridView = rootview.findViewById<View>(R.id.gridView) as GridView
        buttonunder = rootview.findViewById<View>(R.id.btnunderlistpro) as LinearLayout
        stringbuttonunder = rootview.findViewById<View>(R.id.stringbuttonlistpro) as TextView
        // The host must be a MainActivity whose selectedListPlaylist and listPlaylist are already
        // set, otherwise the casts or !! throw.
        gridViewAdapter = GaleryHaditsAdapter((activity as MainActivity).applicationContext, R.layout.galery_item_view, getData((activity as MainActivity).selectedListPlaylist!!), (activity as MainActivity).isPro, activity as MainActivity)
        gridView?.adapter = gridViewAdapter
        gridView?.setOnItemClickListener{ _, _, position, _ ->
            //Handle item click
            val item: Any? = gridView?.adapter?.getItem(position)
            val item2 = item as HaditsItem
            // imam also serves as a marker: getData creates "PRO" for the upgrade placeholder and
            // "" for the empty-list placeholder, and any other value is treated as a real entry.
            if(item2.imam == "PRO"){
                (activity as MainActivity).setActivePage("purchase")
            }else if(item2.imam == "STILL"){
                (activity as MainActivity).showMessage(getString(R.string.thanks_pro), getString(R.string.info_tetep_pro, getString(R.string.last_read)))
            }else if(item2.imam == ""){
                (activity as MainActivity).showMessage(getString(R.string.last_read), getString(R.string.last_read_info))
            }else{
                (activity as MainActivity).showInfo(item2.text, item2.content, item2.imam, item2.no.toString(),"")
            }
        }
        // The footer label is chosen once, when the view is created, but the click handler reads
        // isPro again on each click.
        if(!(activity as MainActivity).isPro){
            stringbuttonunder?.text = getString(R.string.info_upgrade_items)
        }else{
            stringbuttonunder?.text = getString(R.string.info_tetap_pro)
        }
        buttonunder?.setOnClickListener {
            if(!(activity as MainActivity).isPro){
                (activity as MainActivity).setActivePage("purchase")
            }else{
                (activity as MainActivity).showMessage(getString(R.string.thanks_pro), getString(R.string.info_tetep_pro, getString(R.string.hadits_pilihan)))
            }
        }
        return rootview
    }



    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The title is restored only when the fragment is shown again, because hiding it leaves
        // the action bar to whichever page is shown next.
        if (!hidden) {
            (activity as MainActivity).supportActionBar?.title = title
            (activity as MainActivity).supportActionBar?.subtitle = null
        }
    }

    /**
     * Each call picks one of the 12 gradient drawables at random, so repeats are possible and
     * getData has to filter them out.
     */
    fun getGradient() : Int{
        val list: IntArray = intArrayOf(R.drawable.gradient1, R.drawable.gradient2, R.drawable.gradient3, R.drawable.gradient4, R.drawable.gradient5, R.drawable.gradient6, R.drawable.gradient7, R.drawable.gradient8, R.drawable.gradient9, R.drawable.gradient10, R.drawable.gradient11, R.drawable.gradient12)
        val idx = Random().nextInt(list.size)
        return list[idx]
    }

    fun getData(listPlay : JSONObject): ArrayList<HaditsItem> {
        val imageItems = ArrayList<HaditsItem>()
        // listPlaylist must hold a "hadits" object with an array under this playlist's "id";
        // otherwise mainObject or listItem is null and the code below throws.
        val mainObject : JSONObject = (activity as MainActivity).listPlaylist!!.optJSONObject("hadits")
        title = listPlay.optString("playlist")
        val listItem = mainObject.optJSONArray(listPlay.optString("id"))
        for(i in 0 until listItem.length()){
            var background = getGradient()
            // avoid giving two neighbouring items the same gradient
            if(i >  0) {
                // Draws again until the gradient differs from the previous item's, so if the
                // previous item has gradient3 and gradient3 is drawn again, it retries. The modulo
                // keeps the index inside the 31 slots. At i = 31 it reads slot 30, which was
                // written at i = 30, so the comparison still holds after wrapping.
                while (bgContent[(i - 1) % bgContent.size] == background) {
                    background = getGradient()
                }
            }
            bgContent[i % bgContent.size] = background
            // For non-pro users the third item (i == 2) is replaced by the "PRO" placeholder and
            // the loop stops, giving two entries plus the placeholder; lists of two or fewer
            // entries show no placeholder.
            if(!(activity as MainActivity).isPro && i == 2){
                imageItems.add(HaditsItem("PRO",0, "",getString(R.string.info_upgrade_items), getString(R.string.info_upgrade_items), "", background))
                break
            }else{
                val json = listItem.optJSONObject(i)
                val imam = json.optString("imam")
                val noHdt = json.optInt("no_hadits")
                val judul = json.optString("judul")
                val content = json.optString("content")
                imageItems.add(HaditsItem(imam,noHdt, "",judul, content, "", background))
            }
        }
        // An empty array gives a single no-data item with imam "", which the click handler maps to
        // the last-read message.
        if(listItem.length() == 0){
            imageItems.add(HaditsItem("",0, "",getString(R.string.belum_ada_data), getString(R.string.belum_ada_data), "", getGradient()))
        }
        return imageItems
    }


    override fun onResume() {
        super.onResume()
        // isVisible stops a hidden fragment from overwriting the title of the page that is
        // currently shown.
        if(isVisible){
            (activity as MainActivity).supportActionBar?.title = title
        }
    }
}
