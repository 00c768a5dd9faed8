package com.talberex.hadits

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class FragmentMain : Fragment(){

    // view
    private var mCariHadits: TextInputEditText? = null
    private var layoutTrending: LinearLayout? = null
    private var layoutGaleriHadits: LinearLayout? = null
    private var layoutHaditsPilihan: LinearLayout? = null
    private var layoutHaditsTematik: LinearLayout? = null
    private var layoutPodcastHadits: LinearLayout? = null
    private var layoutKartuUcapan: LinearLayout? = null
    private var layoutHaditsArbain: LinearLayout? = null
    private var outlineCariHadits: TextInputLayout? = null
    private var iconEnd = 0


    lateinit var mainActivity: MainActivity
    private lateinit var userLocalData: UserLocalData
    private var dialogInternet: Dialog? = null

    private var bahasa = "id"


    private fun popUpNoInternetAccess(){
        try {
            // A fresh dialog is built only when none is showing, so repeated connectivity checks
            // never stack popups.
            if (dialogInternet == null || !dialogInternet!!.isShowing){

                dialogInternet = Dialog(requireContext(), R.style.AlertDialogTheme).apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                }
                dialogInternet?.setContentView(R.layout.popup_no_internet_access)
                dialogInternet?.setCanceledOnTouchOutside(false)
                dialogInternet?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialogInternet?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                dialogInternet?.window?.setLayout(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                dialogInternet?.show()

                // The buttons are looked up after show(), once the content view is attached, so
                // findViewById finds them.
                val btnOk       = dialogInternet!!.findViewById<TextView>(R.id.btnOk)
                val btnTryAgain = dialogInternet!!.findViewById<TextView>(R.id.btnTryAgain)

                btnOk.setOnClickListener {
                    mainActivity.setOfflineMode(true)
                    offlineMode()
                }

                // Clearing the reference lets the next connectivity check build a new popup if the
                // retry fails again.
                btnTryAgain.setOnClickListener {
                    dialogInternet?.dismiss()
                    dialogInternet = null
                    showHideLayout(true)
                    getTrending()
                }
            }
        }catch (E:Exception){
            E.printStackTrace()
        }
    }

    private fun offlineMode(){
        dialogInternet?.dismiss()
        dialogInternet = null
        showHideLayout(false)
    }


    private fun cariHadits(){

        // Written only by the TextWatcher below and read by the search handlers, so every search
        // uses the latest typed text.
        var searchValue = ""

        iconEnd = R.drawable.ic_end_id

        // Any focus change, gained or lost, empties the field.
        mCariHadits?.setOnFocusChangeListener { _, _ ->
            mCariHadits?.setText("")
        }

        // search
        val listKitab: ArrayList<String> = arrayListOf("", "bukhari", "muslim", "abudaud", "tirmidzi", "nasai", "ibnumajah", "malik", "ahmad", "darimi")

        val searchListAdapter = SearchListAdapter(mainActivity, listKitab, "", object : OnItemClickListener {
            override fun onItemClick(i: Int) {

                hideKeyboard()

                // Index 0 is the empty entry in listKitab, so it runs a plain search with no
                // selected suggestion and page 0; other indices search within listKitab[i]
                // starting at page 1.
                if (i != 0) {
                    mainActivity.fromFilter = false
                    mainActivity.pageCari   = 1

                    mCariHadits?.clearFocus()
                    mainActivity.userLocalData.setPageList(1)

                    // i indexes listKitab directly, so the adapter's positions must match this
                    // list's order.
                    mainActivity.selectedSuggestion = listKitab[i]
                    mainActivity.userLocalData.addSearch(searchValue)
                    // The order of resetFilter and searchHadits differs between branches; keep it
                    // unless MainActivity's handling of both orders is known.
                    mainActivity.resetFilter()
                    mainActivity.searchHadits(searchValue, "", bahasa)
                }else{
                    mainActivity.pageCari = 0

                    mainActivity.userLocalData.setPageList(0)

                    mainActivity.selectedSuggestion = ""
                    mainActivity.userLocalData.addSearch(searchValue)
                    mCariHadits?.clearFocus()
                    mainActivity.setValueSearch(searchValue)
                    mainActivity.searchHadits(searchValue, "", bahasa)
                    mainActivity.resetFilter()
                }

            }

        })

        rvSearch.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = searchListAdapter
        }


        mCariHadits?.setOnEditorActionListener { v, actionId, event ->

            hideKeyboard()

            mainActivity.pageCari = 0

            mainActivity.userLocalData.setPageList(0)
            mainActivity.userLocalData.addSearch(searchValue)

            mainActivity.selectedSuggestion = ""
            mCariHadits!!.clearFocus()

            mainActivity.setValueSearch(searchValue)
            mainActivity.searchHadits(searchValue, "", bahasa)
            mainActivity.resetFilter()

            // Returning false leaves the editor action unconsumed, so the default IME handling
            // still runs.
            return@setOnEditorActionListener false
        }



        // keeps searchValue in step with the typed text
        mCariHadits?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                searchValue = s.toString()
                // Each edit refilters the suggestion list with the full current text.
                searchListAdapter.filter.filter(searchValue)
            }
        })



        outlineCariHadits?.setEndIconOnClickListener { view ->

            if (mCariHadits?.text?.isNotEmpty() == true) {

                mCariHadits?.setText("")

            } else {

                showFilterPopuo(view)
            }
        }
    }

    private fun showFilterPopuo(view: View) {

        val popuo = PopupMenu(requireContext(), view)
        popuo.menuInflater.inflate(R.menu.bahasa, popuo.menu)

        popuo.setOnMenuItemClickListener {menu ->

            when(menu.itemId) {


                R.id.menuId -> {

                    iconEnd = R.drawable.ic_end_id
                    setIconEnd()
                    // bahasa is the language code passed to every searchHadits call: "id", "arb"
                    // or "eng".
                    bahasa = "id"

                    true
                }

                R.id.menuAr -> {

                    iconEnd = R.drawable.ic_end_ar
                    setIconEnd()
                    bahasa = "arb"

                    true
                }

                R.id.menuEn -> {

                    iconEnd = R.drawable.ic_end_en
                    setIconEnd()
                    bahasa = "eng"

                    true
                }

                else -> false
            }

        }
        popuo.show()
    }

    internal fun setIconEnd() {
        // iconEnd must hold a valid drawable resource id; it starts at 0, so this must run only
        // after cariHadits or a menu choice has set it.
        outlineCariHadits?.endIconDrawable = resources.getDrawable(iconEnd)
    }

    internal fun connectivity(){

        if (!mainActivity.isNetworkAvailable()){

            // With no network, the popup appears only if offline mode was not already chosen;
            // otherwise the offline layout is applied directly.
            if (!mainActivity.getOfflineMode()){
                popUpNoInternetAccess()
            }else{
                offlineMode()
            }
        }else{
            // A working network always clears offline mode, so the popup can return on a later
            // loss.
            mainActivity.setOfflineMode(false)
        }
    }

    private fun showHideLayout(show:Boolean){
        // Hides every content section in offline mode and shows them again on retry.
        layoutTrending?.visibility = if (show) {View.VISIBLE} else {View.GONE}
        layoutHaditsPilihan?.visibility = if (show) {View.VISIBLE} else {View.GONE}
        layoutGaleriHadits?.visibility = if (show) {View.VISIBLE} else {View.GONE}
        layoutHaditsTematik?.visibility = if (show) {View.VISIBLE} else {View.GONE}
        layoutPodcastHadits?.visibility = if (show) {View.VISIBLE} else {View.GONE}
        layoutKartuUcapan?.visibility = if (show) {View.VISIBLE} else {View.GONE}
        layoutHaditsArbain?.visibility = if (show) {View.VISIBLE} else {View.GONE}
    }

    fun getListArbain (){
        mainActivity.runOnUiThread {

            mainActivity.getListArbain(ListArbainCallback (this))

        }
    }

    fun getListPoster(){
        mainActivity.runOnUiThread {

            mainActivity.getListPoster(ListPosterCallback(this))
        }
    }

    fun getListPilihan(){
        // initBilling is called on the calling thread, before the list request is posted to the UI
        // thread.
        mainActivity.initBilling()
        mainActivity.runOnUiThread {

            mainActivity.getListHaditsHarian(ListPilihanCallback (this))
        }
    }

}
