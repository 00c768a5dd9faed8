package com.talberex.hadits

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONArray

class FragmentPencarian : Fragment() {

    @JvmField
    var activity: MainActivity? = null

    private var listCheckedImam: Set<String> = setOf()

    private var listCheckedDerajat: Set<String> = setOf()

    private var mBottomDialogFilter: BottomSheetDialog? = null

    private var selectedMetodePencarian = 0

    private var searchMoreProGLobal: LinearLayout? = null

    private lateinit var tvHasilPro: TextView

    var totalRow =  0

    private var ldatahasilidhadispro : JSONArray? = null

    var linearLayoutpro: LinearLayout? = null

    private lateinit var viewEmptySearchLokal: LinearLayout



    private var viewEmptySearch: LinearLayout? = null
    private var linearLayourHasilFree: LinearLayout? = null
    private var frameLayout: ScrollView? = null

    private var emptySearchPro = false

    private var searchText: String? = null





    /**
     * Shows the combined imam and derajat filter sheet; Apply stores both selections and re-runs
     * the local filter.
     */
    private fun bottomSheetFilter() {
        try{

            // Each call builds a new dialog and overwrites mBottomDialogFilter, and every filter
            // sheet shares this field.
            val inflater = (activity as MainActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            val view = inflater!!.inflate(R.layout.layout_filter, (activity as MainActivity).scrollView, false)

            mBottomDialogFilter = BottomSheetDialog(activity as MainActivity, R.style.AppBottomSheetDialogTheme)
            mBottomDialogFilter?.setContentView(view)
            mBottomDialogFilter?.show()

            val bottomSheet: View? = mBottomDialogFilter?.findViewById(com.google.android.material.R.id.design_bottom_sheet)
            (bottomSheet as FrameLayout).background = null


            // The sheet's peek height is the fragment's measured height, so it opens expanded to
            // that height; the fragment view must already be laid out.
            mBottomDialogFilter?.behavior?.peekHeight = this.view!!.measuredHeight

            val btnReset = view.findViewById<TextView>(R.id.btnReset)
            val rvFilterImam = view.findViewById<RecyclerView>(R.id.rvFilterImam)
            val rvFilterDerajat = view.findViewById<RecyclerView>(R.id.rvFilterDerajat)
            val cbSemuaImam = view.findViewById<CheckBox>(R.id.cbSemuaImam)
            val cbSemuaDerajat = view.findViewById<CheckBox>(R.id.cbSemuaDerajat)
            val btnTerapkan = view.findViewById<LinearLayout>(R.id.btnTerapkan)

            val listImam = mutableListOf(
                FilterImamDerajatModel("Bukhari", "bukhari"),

                FilterImamDerajatModel("Muslim", "muslim"),

                FilterImamDerajatModel("Abu Daud", "abudaud"),

                FilterImamDerajatModel("Tirmidzi", "tirmidzi"),

                FilterImamDerajatModel("Nasai", "nasai"),

                FilterImamDerajatModel("Ibnu Majah", "ibnumajah"),

                FilterImamDerajatModel("Muwatha Malik", "malik"),

                FilterImamDerajatModel("Ahmad", "ahmad"),

                FilterImamDerajatModel("Darimi", "darimi"),
            )

            // The adapter edits this copy, so listCheckedImam stays as it was until Apply; closing
            // the sheet any other way discards the changes.
            val imamCheckedIds = listCheckedImam.toMutableSet()

            val imamCountSebelumnya = listCheckedImam.size

            // The imam list has nine entries, so more than eight checked means every imam is
            // selected and the "all" box starts ticked.
            cbSemuaImam.isChecked = imamCountSebelumnya > 8

            val adapterImam = FilterImamDerajatAdapter(listImam, imamCheckedIds,true, object : FilterImamDerajatAdapter.Callback {
                override fun onSemuaChecked(isAllChecked: Boolean) {
                    cbSemuaImam.isChecked = isAllChecked
                }
            })
            rvFilterImam.layoutManager = LinearLayoutManager(requireContext())
            rvFilterImam.adapter = adapterImam

            cbSemuaImam.setOnClickListener {

                adapterImam.setAllCheckUncheck(cbSemuaImam.isChecked)

                // Unticking "all" clears every item, and the box is re-ticked from whether
                // anything is still checked after the adapter has updated.
                cbSemuaImam.isChecked = !adapterImam.listChecked.isEmpty()
            }

            val listDerajat = mutableListOf(
                FilterImamDerajatModel("Shahih", "shahih"),
                FilterImamDerajatModel("Hasan", "hasan"),
                FilterImamDerajatModel("Dhaif", "dhaif"),
                FilterImamDerajatModel("Lainnya", "lainnya"),
            )

            // Edited copy of the current derajat filter; listCheckedDerajat is only replaced on
            // Apply.
            val derajatCheckedIds = listCheckedDerajat.toMutableSet()

            val derajatCountSebelumnya = listCheckedDerajat.size

            // The derajat list has four entries, so more than three checked means all of them are
            // selected.
            cbSemuaDerajat.isChecked = derajatCountSebelumnya > 3


            val adapterDerajat = FilterImamDerajatAdapter(listDerajat, derajatCheckedIds,false, object : FilterImamDerajatAdapter.Callback {
                override fun onSemuaChecked(isAllChecked: Boolean) {

                    cbSemuaDerajat.isChecked = isAllChecked

                }
            })
            rvFilterDerajat.layoutManager = LinearLayoutManager(requireContext())
            rvFilterDerajat.adapter = adapterDerajat

            cbSemuaDerajat.setOnClickListener {

                adapterDerajat.setAllCheckUncheck(cbSemuaDerajat.isChecked)

                cbSemuaDerajat.isChecked = !adapterDerajat.listChecked.isEmpty()

            }

            btnReset.setOnClickListener {
                cbSemuaDerajat.isChecked = true

                // Reset refills the shared set in place and then notifies the adapter, so the
                // adapter must keep a reference to this same set rather than a copy.
                derajatCheckedIds.clear()
                // These ids must match the codes in listDerajat, otherwise reset leaves rows
                // unticked.
                derajatCheckedIds.addAll(listOf("shahih","hasan","dhaif","lainnya"))
                adapterDerajat.notifyDataSetChanged()

                cbSemuaImam.isChecked = true

                imamCheckedIds.clear()
                // These ids must match the codes in listImam; the same list is repeated in
                // bottomSheetFilterImam and both must be kept in step.
                imamCheckedIds.addAll(listOf("bukhari","muslim","abudaud","tirmidzi","nasai","ibnumajah","malik","ahmad","darimi"))
                adapterImam.notifyDataSetChanged()


            }


            btnTerapkan.setOnClickListener {

                // Apply is skipped when both checked counts equal the counts the sheet opened
                // with, so a swap of one item for another with the same total never triggers a new
                // search and leaves the sheet open.
                if (derajatCountSebelumnya == adapterDerajat.listChecked.size && imamCountSebelumnya == adapterImam.listChecked.size) {

                    return@setOnClickListener
                }else if(adapterDerajat.listChecked.size == 0 || adapterImam.listChecked.size == 0){

                    Toast.makeText(requireContext(), "Imam atau Derajat tidak boleh kosong", Toast.LENGTH_SHORT).show()

                    return@setOnClickListener
                }

                emptySearchPro = false

                notEmptySearch()

                searchMoreProGLobal?.visibility = View.GONE


                // The adapter's checked set is stored before the active-filter labels are
                // refreshed and the search is re-run, since those steps read listCheckedDerajat
                // and listCheckedImam.
                listCheckedDerajat = adapterDerajat.listChecked

                mBottomDialogFilter?.hide()


                listCheckedImam = adapterImam.listChecked

                mBottomDialogFilter?.hide()

                setActiveFilter()
                setActiveFilterDerajat()
                setActiveFilterImam()

                activity!!.logger("all_filter", "all_filter")

                startShimmerLokal()

                setFilterImamorDerajat()


            }

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Shows the search-method sheet; Apply stores the chosen index and starts a new search.
     */
    private fun bottomSheetMetodePencarian() {

        try{

            val inflater = (activity as MainActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            val view = inflater!!.inflate(R.layout.layout_filter_metode_pencarian, (activity as MainActivity).scrollView, false)

            mBottomDialogFilter = BottomSheetDialog(activity as MainActivity, R.style.AppBottomSheetDialogTheme)
            mBottomDialogFilter?.setContentView(view)
            mBottomDialogFilter?.show()

            val bottomSheet: View? = mBottomDialogFilter?.findViewById(com.google.android.material.R.id.design_bottom_sheet)
            (bottomSheet as FrameLayout).background = null


            mBottomDialogFilter?.behavior?.peekHeight = this.view!!.measuredHeight

            val rvMetodePencarian = view.findViewById<RecyclerView>(R.id.rvMetodePencarian)
            val btnTerapkan = view.findViewById<LinearLayout>(R.id.btnTerapkan)
            val btnReset = view.findViewById<TextView>(R.id.btnReset)

            // Local selection so that choosing a row has no effect until Apply; closing the sheet
            // keeps selectedMetodePencarian.
            var selected = selectedMetodePencarian


            // The adapter position indexes this list: 0 exact, 1 preprocessing, 2 show all.
            // selectedMetodePencarian holds that index.
            val items = mutableListOf(
                MetodePencarianModel(getString(R.string.exact), getString(R.string.exact_text)), // Pencarian Tepat
                MetodePencarianModel(getString(R.string.preprocessing), getString(R.string.preprocessing_text)), // Prepro Pencarian
                MetodePencarianModel(getString(R.string.all),getString(R.string.all_text)), // Tampilkan Semua
            )

            val adapter = MetodePencarianAdapter(items, selected, object : MetodePencarianCallback {
                override fun onItemSelected(position: Int) {
                    selected = position
                }
            })
            rvMetodePencarian.layoutManager = LinearLayoutManager(requireContext())
            rvMetodePencarian.adapter = adapter

            btnReset.setOnClickListener {

                selected = 0
                adapter.setSelectedItem(0)
            }

            btnTerapkan.setOnClickListener {

                // Applying the method that is already active just closes the sheet and starts no
                // search.
                if (selectedMetodePencarian == selected) {

                    mBottomDialogFilter?.hide()

                    return@setOnClickListener
                }

                emptySearchPro = false

                notEmptySearch()

                searchMoreProGLobal?.visibility = View.GONE

                tvHasilPro.text = getString(R.string.waiting_sultan_search_results)

                // The new method is stored before searchSultan runs, so the search uses it.
                selectedMetodePencarian = selected

                frameLayout!!.visibility = View.VISIBLE


                viewEmptySearch!!.visibility = View.GONE



                setActiveFilter()
                setActiveMetodePencarian()

                startShimmerPro()

                activity!!.logger("metode_pencarian", "metode_pencarian")

                // Throws when no search text has been entered yet; the surrounding catch only
                // prints the stack trace.
                activity!!.searchSultan(this, searchText!!,true)

                // With no local results, the local empty-state and free-result views are hidden
                // while the new search runs.
                if(totalRow == 0){
                    viewEmptySearchLokal.visibility = View.GONE

                    linearLayourHasilFree?.visibility = View.GONE
                }

                // Results from an earlier search are cleared so they are not shown beside the new
                // ones.
                if (ldatahasilidhadispro != null) {

                    linearLayoutpro?.removeAllViews()
                }

                mBottomDialogFilter?.hide()
            }

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Shows the imam-only filter sheet; Apply stores the imam selection and re-runs the local
     * filter.
     */
    private fun bottomSheetFilterImam() {

        try{

            val inflater = (activity as MainActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            val view = inflater!!.inflate(R.layout.layout_filter_imam, (activity as MainActivity).scrollView, false)

            mBottomDialogFilter = BottomSheetDialog(activity as MainActivity, R.style.AppBottomSheetDialogTheme)
            mBottomDialogFilter?.setContentView(view)

            mBottomDialogFilter?.show()

            val bottomSheet: View? = mBottomDialogFilter?.findViewById(com.google.android.material.R.id.design_bottom_sheet)


            (bottomSheet as FrameLayout).background = null

            mBottomDialogFilter?.behavior?.peekHeight = this.view!!.measuredHeight

            val rvFilterImam = view.findViewById<RecyclerView>(R.id.rvFilterImam)
            val cbSemuaImam = view.findViewById<CheckBox>(R.id.cbSemuaImam)
            val btnReset = view.findViewById<TextView>(R.id.btnReset)
            val btnTerapkan = view.findViewById<LinearLayout>(R.id.btnTerapkan)

            val listImam = mutableListOf(
                FilterImamDerajatModel("Bukhari", "bukhari"),

                FilterImamDerajatModel("Muslim", "muslim"),

                FilterImamDerajatModel("Abu Daud", "abudaud"),

                FilterImamDerajatModel("Tirmidzi", "tirmidzi"),

                FilterImamDerajatModel("Nasai", "nasai"),

                FilterImamDerajatModel("Ibnu Majah", "ibnumajah"),

                FilterImamDerajatModel("Muwatha Malik", "malik"),

                FilterImamDerajatModel("Ahmad", "ahmad"),

                FilterImamDerajatModel("Darimi", "darimi"),
            )

            // Working copy handed to the adapter; the stored imam filter changes only when Apply
            // passes its checks.
            val imamCheckedIds = listCheckedImam.toMutableSet()

            val imamCountSebelumnya = listCheckedImam.size

            // Nine imams in total, so a count above eight ticks the "all" box when the sheet
            // opens.
            cbSemuaImam.isChecked = imamCountSebelumnya > 8

            val adapterImam = FilterImamDerajatAdapter(listImam, imamCheckedIds,true, object : FilterImamDerajatAdapter.Callback {
                override fun onSemuaChecked(isAllChecked: Boolean) {
                    cbSemuaImam.isChecked = isAllChecked
                }
            })

            rvFilterImam.layoutManager = LinearLayoutManager(requireContext())
            rvFilterImam.adapter = adapterImam

            btnReset.setOnClickListener {
                cbSemuaImam.isChecked = true
                imamCheckedIds.clear()
                imamCheckedIds.addAll(listOf("bukhari","muslim","abudaud","tirmidzi","nasai","ibnumajah","malik","ahmad","darimi"))
                adapterImam.notifyDataSetChanged()
            }

            cbSemuaImam.setOnClickListener {

                adapterImam.setAllCheckUncheck(cbSemuaImam.isChecked)

                cbSemuaImam.isChecked = !adapterImam.listChecked.isEmpty()

            }
            btnTerapkan.setOnClickListener {

                // Only the count is compared with the count at open, so swapping one imam for
                // another keeps the old filter and just closes the sheet.
                if (imamCountSebelumnya == adapterImam.listChecked.size) {

                    mBottomDialogFilter?.hide()

                    return@setOnClickListener
                }

                emptySearchPro = false

                notEmptySearch()

                searchMoreProGLobal?.visibility = View.GONE

                listCheckedImam = adapterImam.listChecked

                mBottomDialogFilter?.hide()

                setActiveFilter()
                setActiveFilterImam()

                activity!!.logger("filter_imam", "filter_imam")

                startShimmerLokal()


                setFilterImamorDerajat()

            }

        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
