package com.talberex.hadits

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONArray

class FragmentPencarian : Fragment() {
    private var ldatahasilidhadispro: JSONArray? = null
    private var ldatahasilidhadislokal: JSONArray? = null
    private var lkamuskata: String? = null
    private var lbahasa: String? = null

    private var searchText: String? = null
    private var fromFilter: String? = null
    private var mBottomDialogFilter: BottomSheetDialog? = null
    /**
     * Non-zero means the user chose a search method other than the default; the method and filter
     * buttons are highlighted in that case.
     */
    private var selectedMetodePencarian = 0 // 0 is the default search method
    private var emptySearchPro = false
    private var searchMoreProGLobal: LinearLayout? = null
    private var tvHasilFree: TextView? = null
    private var firstLoad = true
    private lateinit var listCheckedImam: MutableSet<String>
    private lateinit var listCheckedDerajat: MutableSet<String>

    private lateinit var btnFilter: LinearLayout
    private lateinit var btnMetodePencarian: LinearLayout
    private lateinit var btnFilterImam: LinearLayout
    private lateinit var btnFilterDerajat: LinearLayout

    private var activity: MainActivity?=null
    private var mView: View?= null

    private var linearLayoutpro: LinearLayout? = null

    /**
     * Builds and shows the imam filter sheet. Any exception during setup is printed and the sheet
     * may stay partly built.
     */
    private fun bottomSheetFilterImam() {
        try {
            val inflater = (activity as MainActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.layout_filter_imam, (activity as MainActivity).scrollView, false)
            mBottomDialogFilter = BottomSheetDialog(activity as MainActivity, R.style.AppBottomSheetDialogTheme)
            mBottomDialogFilter?.setContentView(dialogView)
            mBottomDialogFilter?.show()
            val bottomSheet = mBottomDialogFilter?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            bottomSheet.background = null
            // The peek height is the fragment's measured height, so the sheet opens fully
            // expanded. If the fragment has no view yet, the !! throws and the catch below
            // swallows it, so no dialog appears.
            mBottomDialogFilter?.behavior?.peekHeight = view?.measuredHeight!!

            val rvListFilterImam = dialogView.findViewById<RecyclerView>(R.id.rvFilterImam)
            val cbSemuaImam = dialogView.findViewById<CheckBox>(R.id.cbSemuaImam)
            val btnReset = dialogView.findViewById<TextView>(R.id.btnReset)
            val btnTerapkan = dialogView.findViewById<LinearLayout>(R.id.btnTerapkan)

            val listDataFilter = mutableListOf(
                FilterImamDerajatModel( "Bukhari","bukhari"),
                FilterImamDerajatModel( "Muslim","muslim"),
                FilterImamDerajatModel("Abu Daud","abudaud"),
                FilterImamDerajatModel( "Tirmidzi","tirmidzi"),
                FilterImamDerajatModel( "Nasai","nasai"),
                FilterImamDerajatModel("Ibnu Majah","ibnumajah"),
                FilterImamDerajatModel("Malik","malik"),
                FilterImamDerajatModel("Ahmad","ahmad"),
                FilterImamDerajatModel( "Darimi","darimi")
            )
            // The adapter edits this copy, not listCheckedImam, so unchecking items and then
            // closing the dialog without Terapkan leaves the active filter untouched.
            val listImamChecked = listCheckedImam.toMutableSet()
            val numberOfChecked = listCheckedImam.size
            // Nine imams exist, so more than 8 checked means every imam is selected and the "all"
            // box starts ticked.
            val cbImamChecked = numberOfChecked > 8

            cbSemuaImam.isChecked = cbImamChecked

            val adapter = FilterImamDerajatAdapter(listDataFilter , listImamChecked, false, object :
            AdapterFilterDerajatListener {
            override fun onMethodCheckClick(checked: Boolean) {
                cbSemuaImam.isChecked = checked
            }
           })
            rvListFilterImam.layoutManager = LinearLayoutManager(requireContext())
            rvListFilterImam.adapter = adapter

            // The reset refills only this dialog's copy. It is not applied until Terapkan, which
            // then passes the early-exit check only if the count differs from when the dialog
            // opened.
            btnReset.setOnClickListener {
                cbSemuaImam.isChecked = true
                listImamChecked.clear()
                listImamChecked.addAll(listOf("bukhari", "muslim", "abudaud", "tirmidzi", "nasai", "ibnumajah", "malik", "ahmad", "darimi"))

                adapter.notifyDataSetChanged()
            }

            cbSemuaImam.setOnClickListener { bottomSheetFilterImamCheckAll(adapter, cbSemuaImam,dialogView) }
            btnTerapkan.setOnClickListener { bottomSheetFilterImamApply(numberOfChecked,adapter,this,dialogView) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun bottomSheetFilterImamCheckAll(adapter: FilterImamDerajatAdapter, cbSemuaImam : CheckBox, dialogView : View){
            adapter.setAllCheckUncheck(cbSemuaImam.isChecked)
            // Whatever setAllCheckUncheck leaves behind decides the box state. If unchecking all
            // empties the list, the box shows unticked. Otherwise it is forced back on.
            cbSemuaImam.isChecked = adapter.listChecked.isNotEmpty()

    }

    /**
     * Called from the Terapkan button with the selection count captured when the dialog opened.
     * The early exit compares only sizes, so swapping one imam for another (same count) is treated
     * as no change and nothing is applied.
     */
    private fun bottomSheetFilterImamApply(numberOfChecked : Int, adapter: FilterImamDerajatAdapter, pencarian:FragmentPencarian , dialogView : View){
            // nothing changed since the dialog was opened
            if (numberOfChecked == adapter.listChecked.size)
                return
            if (adapter.listChecked.size == 0) {
                Toast.makeText(
                    requireContext(),
                    "Imam tidak boleh kosong",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }

            // Applying a filter clears the empty-result state and hides the "search more" prompt
            // before the new results arrive.
            emptySearchPro = false
            notEmptySearch()
            searchMoreProGLobal?.visibility = View.GONE 
            // From here the fragment holds the adapter's set, so later edits through the reset
            // icon mutate that same set.
            listCheckedImam = adapter.listChecked
            mBottomDialogFilter?.hide()
            setActiveFilter()
            setActiveFilterImam()
            activity!!.logger("filter_imam", "filter_imam")
            // The loading placeholder is started before the reload, which replaces it.
            startShimmerLokal()
            setFilterImamorDerajat()
    }

    /**
     * Same flow as the imam sheet, for hadith grades.
     */
    private fun bottomSheetFilterDerajat() {
        try {
            val inflater = (activity as MainActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.layout_filter_derajat, (activity as MainActivity).scrollView, false)
            mBottomDialogFilter = BottomSheetDialog(activity as MainActivity, R.style.AppBottomSheetDialogTheme)
            mBottomDialogFilter?.setContentView(dialogView)
            mBottomDialogFilter?.show()
            val bottomSheet = mBottomDialogFilter?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            bottomSheet.background = null
            mBottomDialogFilter?.behavior?.peekHeight = view?.measuredHeight!!

            val rvListFilterDerajat = dialogView.findViewById<RecyclerView>(R.id.rvFilterDerajat)
            val cbSemuaDerajat = dialogView.findViewById<CheckBox>(R.id.cbSemuaDerajat)
            val btnReset = dialogView.findViewById<TextView>(R.id.btnReset)
            val btnTerapkan = dialogView.findViewById<LinearLayout>(R.id.btnTerapkan)

            val listDataFilter = mutableListOf(
                FilterImamDerajatModel("Shahih","shahih"),
                FilterImamDerajatModel("Hasan","hasan"),
                FilterImamDerajatModel("Dhaif", "dhaif"),
                FilterImamDerajatModel("Lainnya","lainnya") )

            // Work on a copy so the live filter only changes when Terapkan is pressed.
            val listDerajatChecked = listCheckedDerajat.toMutableSet()
            val numberOfChecked = listCheckedDerajat.size
            // Four grades exist, so more than 3 checked means every grade is selected.
            val cbDerajatChecked = numberOfChecked > 3

            cbSemuaDerajat.isChecked = cbDerajatChecked

            val adapter = FilterImamDerajatAdapter(listDataFilter , listDerajatChecked, false, object :
                AdapterFilterDerajatListener {
            override fun onMethodCheckClick(checked: Boolean) {
                cbSemuaDerajat.isChecked = checked
            }
           })
            rvListFilterDerajat.layoutManager = LinearLayoutManager(requireContext())
            rvListFilterDerajat.adapter = adapter

            btnReset.setOnClickListener {
                cbSemuaDerajat.isChecked = true
                listDerajatChecked.clear()
                listDerajatChecked.addAll(listOf("shahih", "hasan", "dhaif", "lainnya"))

                adapter.notifyDataSetChanged()
            }

            cbSemuaDerajat.setOnClickListener {
                adapter.setAllCheckUncheck(cbSemuaDerajat.isChecked)
                // The box mirrors whether any grade is still selected after the bulk change.
                cbSemuaDerajat.isChecked = adapter.listChecked.isNotEmpty()
            }

            btnTerapkan.setOnClickListener {
                // nothing changed since the dialog was opened
                if (numberOfChecked == adapter.listChecked.size)
                    return@setOnClickListener
                if (adapter.listChecked.size == 0) {
                    Toast.makeText(
                        requireContext(),
                        "Derajat tidak boleh kosong",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }

                emptySearchPro = false
                notEmptySearch()
                searchMoreProGLobal?.visibility = View.GONE 
                // The fragment now shares the adapter's set; the reset icon clears and refills it
                // in place.
                listCheckedDerajat = adapter.listChecked
                mBottomDialogFilter?.hide()
                setActiveFilter()
                setActiveFilterDerajat()
                activity!!.logger("filter_derajat", "filter_derajat")
                startShimmerLokal()
                setFilterImamorDerajat()

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setActiveFilter(){
        val iconFilter : ImageView = mView?.findViewById(R.id.imgFilter)!!
        // The filter button is highlighted only when all three hold: a non-default method, fewer
        // than 9 imams, and fewer than 4 grades. With any one of them at its default, the button
        // stays neutral.
        if (selectedMetodePencarian != 0 && listCheckedImam.size < 9 && listCheckedDerajat.size < 4){
            btnFilter.setBackgroundResource(R.drawable.bg_rounded_bukhari_light_radius24)
            iconFilter.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryDark
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
        } else {
            btnFilter.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100_radius24)
            iconFilter.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ufuq_neutral_700
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
        }
    }

    fun setActiveMetodePencarian(){
        val tvMetodePencarian : TextView = mView?.findViewById(R.id.tv_metode)!!
        val imgMetodePencarian1  : ImageView = mView?.findViewById(R.id.img_1_metode)!!
        val imgMetodePencarian2  : ImageView = mView?.findViewById(R.id.img_2_metode)!!

        if (selectedMetodePencarian != 0){
            btnMetodePencarian.setBackgroundResource(R.drawable.bg_rounded_bukhari_light_radius24)
            tvMetodePencarian.setTextColor(resources.getColor(R.color.colorPrimaryDark))
            imgMetodePencarian1.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryDark
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgMetodePencarian2.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryDark
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgMetodePencarian2.visibility = View.VISIBLE
        } else {
            btnMetodePencarian.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100_radius24)
            tvMetodePencarian.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
            imgMetodePencarian1.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ufuq_neutral_500
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgMetodePencarian2.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ufuq_neutral_500
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgMetodePencarian2.visibility = View.GONE
        }

        // clearing the search method resets it to the default and searches again
        imgMetodePencarian2.setOnClickListener {
            selectedMetodePencarian = 0
            startShimmerPro()
            activity!!.searchSultan(this, searchText!!, true)
            setActiveMetodePencarian()
            setActiveFilter()
        }
    }

    private fun setActiveFilterImam() {
        val tvFilterImam : TextView = mView?.findViewById(R.id.tv_filter_imam)!!
        val imgFilterImam1  : ImageView = mView?.findViewById(R.id.img_1_imam)!!
        val imgFilterImam2  : ImageView = mView?.findViewById(R.id.img_2_imam)!!

        // fewer than all nine imams selected means the filter is active
        val numberOfChecked = listCheckedImam.size
        if (numberOfChecked < 9){
            btnFilterImam.setBackgroundResource(R.drawable.bg_rounded_bukhari_light_radius24)
            tvFilterImam.setTextColor(resources.getColor(R.color.colorPrimaryDark))
            imgFilterImam1.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryDark
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterImam2.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryDark
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterImam2.visibility = View.VISIBLE
        } else {
            btnFilterImam.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100_radius24)
            tvFilterImam.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
            imgFilterImam1.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ufuq_neutral_500
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterImam2.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ufuq_neutral_500
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterImam2.visibility = View.GONE
        }

        // The clear icon restores all nine imams in the shared set and then refreshes the results
        // and the chip styles.
        imgFilterImam2.setOnClickListener {
            listCheckedImam.clear()
            listCheckedImam.addAll(listOf("bukhari", "muslim", "abudaud", "tirmidzi", "nasai", "ibnumajah", "malik", "ahmad", "darimi"))
            startShimmerLokal()
            setFilterImamorDerajat()
            setActiveFilterImam()
            setActiveFilter()
        }
    }

    private fun setActiveFilterDerajat() {
        val tvFilterDerajat : TextView = mView?.findViewById(R.id.tv_filter_derajat)!!
        val imgFilterDerajat1  : ImageView = mView?.findViewById(R.id.img_1_derajat)!!
        val imgFilterDerajat2  : ImageView = mView?.findViewById(R.id.img_2_derajat)!!

        // fewer than all four grades selected means the filter is active
        val numberOfChecked = listCheckedDerajat.size
        if (numberOfChecked < 4){
            btnFilterDerajat.setBackgroundResource(R.drawable.bg_rounded_bukhari_light_radius24)
            tvFilterDerajat.setTextColor(resources.getColor(R.color.colorPrimaryDark))
            imgFilterDerajat1.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryDark
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterDerajat2.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryDark
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterDerajat2.visibility = View.VISIBLE
        } else {
            btnFilterDerajat.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100_radius24)
            tvFilterDerajat.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
            imgFilterDerajat1.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ufuq_neutral_500
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterDerajat2.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ufuq_neutral_500
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterDerajat2.visibility = View.GONE
        }

        // The clear icon restores all four grades and then refreshes the results and the chip
        // styles.
        imgFilterDerajat2.setOnClickListener {
            listCheckedDerajat.clear()
            listCheckedDerajat.addAll(listOf("shahih", "hasan", "dhaif", "lainnya"))
            startShimmerLokal()
            setFilterImamorDerajat()
            setActiveFilterDerajat()
            setActiveFilter()
        }
    }

    /**
     * Reloads the results with the current imam and grade sets. Pro users are queried remotely
     * from page 1. Other users are filtered from the locally held results.
     */
    private fun setFilterImamorDerajat() {
        try {
            clearItem()
            tvHasilFree!!.text = "Hasil Filter Pencarian"

            if (activity!!.isPro()) {
                // The query counts as filtered when either set is narrower than its full size (9
                // imams, 4 grades).
                val isFiltered = listCheckedImam.size < 9 || listCheckedDerajat.size < 4
                // A new filter starts paging from the first page again.
                activity!!.pageCari = 1
                activity!!.findHadits(this, searchText!!, fromFilter, firstLoad, isFiltered, listCheckedImam, listCheckedDerajat)
            } else {
                // The local path needs ldatahasilidhadislokal and searchText to be non-null. If
                // either is null, the !! throws and the catch drops the refresh.
                var ldatahasilidhadisSave = filterLokal(ldatahasilidhadislokal!!)
                setTotalFree(ldatahasilidhadisSave.length())
                setData(ldatahasilidhadisSave, searchText!!, true)
            }

            // Previously loaded pro results are re-rendered after the view is cleared, so they are
            // not lost by clearItem().
            if (ldatahasilidhadispro != null) {
                linearLayoutpro?.removeAllViews()
                setdatapro(ldatahasilidhadispro!!, lkamuskata, lbahasa)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
