/*
 * Runs the hadith search screen, which has three parts: a query field that drives a suggestion
 * list of book keys, a search history list read from and written to mainActivity.userLocalData,
 * and a popular-searches section loaded from the server. Typed text is held in a local searchValue
 * shared by the field's listeners. Submitting from the keyboard or picking a suggestion saves that
 * value to history, resets paging on the activity and calls mainActivity.searchHadits with the
 * language in bahasa. onAttach must run before onCreateView, because onCreateView reads
 * mainActivity at once. Connectivity checks either show a no-internet dialog or switch to offline
 * mode, and offline mode hides the popular section.
 */
package com.talberex.hadits

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.talberex.hadits.api.response.Result
import org.json.JSONArray
import org.json.JSONObject

class FragmentSearch : Fragment() {
    /**
     * Assigned in onAttach by casting the host activity, so this fragment can only be attached to
     * a MainActivity.
     */
    private lateinit var mainActivity: MainActivity
    private lateinit var popupSearchView: View
    private lateinit var mCariHadits: TextInputEditText
    private lateinit var btnHapusSemua: TextView
    /**
     * History entries with the newest first, because the stored lastSearch array is reversed
     * whenever it is loaded.
     */
    private var listSearch: Array<String?> = arrayOf()
    private lateinit var layoutPencarianPopular: LinearLayout
    private lateinit var rvSearch: RecyclerView
    private lateinit var tvEmptyRiwayatPencarian: TextView
    private lateinit var rvRiwayatPencarian: RecyclerView
    private lateinit var adapterRiwayatPencarian: RiwayatPencarianAdapter
    private lateinit var mShimmerContainer: ShimmerFrameLayout
    private var dialogInternet: Dialog? = null

    lateinit var outlineCariHadits: TextInputLayout
    lateinit var cardSearch: CardView
    /**
     * Drawable resource for the end icon that shows the chosen language; setIconEnd draws it
     * whenever the field is empty.
     */
    private var iconEnd: Int = 0
    /**
     * Language code passed to searchHadits: "id", "arb" or "eng", as set by the language popup.
     */
    var bahasa: String = "id"
        private set
    private var adapter: ArrayAdapter<String>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        popupSearchView = inflater.inflate(R.layout.search_layoutv2, container, false)
        setHasOptionsMenu(true)
        // Reversed so the most recent search is listed first.
        listSearch = mainActivity.userLocalData!!.lastSearch.reversedArray()
        mainActivity.logger("v_halaman_cari", "view")

        layoutPencarianPopular = popupSearchView.findViewById(R.id.layoutPencarianPopular)
        btnHapusSemua = popupSearchView.findViewById(R.id.btn_hapus_semua)
        rvRiwayatPencarian = popupSearchView.findViewById(R.id.rvRiwayatPencarian)
        tvEmptyRiwayatPencarian = popupSearchView.findViewById(R.id.tv_empty_riwayat_pencarian)
        mCariHadits = popupSearchView.findViewById(R.id.mCariHadits)
        outlineCariHadits = popupSearchView.findViewById(R.id.outlineCariHadits)
        cardSearch = popupSearchView.findViewById(R.id.cardSearch)
        rvSearch = popupSearchView.findViewById(R.id.rvSearch)
        mShimmerContainer = popupSearchView.findViewById(R.id.shimmerContainer)
        // cariHadits runs before the other setup calls so the field's listeners exist before the
        // user can type; fetchPencarianPopuler also starts the connectivity check.
        cariHadits()
        fetchPencarianPopuler()
        riwayatPencarian()
        mainActivity.window.setSoftInputMode(4)

        return popupSearchView
    }

    private fun cariHadits() {
        // Captured and shared by all the listeners below. It is only overwritten when the text is
        // non-empty, so clearing the field keeps the last typed value.
        var searchValue = ""
        iconEnd = R.drawable.ic_end_id
        // Fires on both gaining and losing focus. Each clearFocus call below therefore also
        // empties the field, which hides the suggestion card through onTextChanged.
        mCariHadits.setOnFocusChangeListener { _, _ ->
            mCariHadits.setText("")
        }
        // Index 0 is an empty entry that stands for searching all books; every other index is a
        // book key used as selectedSuggestion.
        val listKitab = arrayListOf("","bukhari", "muslim", "abudaud", "tirmidzi", "nasai", "ibnumajah", "malik", "ahmad", "darimi")
        val adapter = SearchListAdapter(
            mainActivity,
            listKitab,
            "",
            object : OnItemClickListener {
                override fun onItemClick(position: Int) {
                    hideKeyboard()
                    // A book row sets pageCari to 1 and selects that book, e.g. position 2 gives
                    // "muslim". Row 0 sets paging to 0, clears the suggestion and stores
                    // valueSearch.
                    if(position !=0) {
                        mainActivity.fromFilter = false
                        mainActivity.pageCari = 1
                        mCariHadits.clearFocus()
                        mainActivity.userLocalData!!.pageList = 1
                        mainActivity.selectedSuggestion = listKitab[position]
                        // Still holds the typed query even though clearFocus has just emptied the
                        // field, because the empty text did not overwrite searchValue.
                        mainActivity.userLocalData!!.addSearch(searchValue)
                        mainActivity.resetFilter()
                        mainActivity.searchHadits(searchValue,"",bahasa)
                    } else {
                        mainActivity.pageCari = 0
                        mainActivity.userLocalData!!.pageList = 0
                        mainActivity.userLocalData!!.addSearch(searchValue)
                        mainActivity.selectedSuggestion = ""
                        mCariHadits.clearFocus()
                        mainActivity.valueSearch = searchValue
                        mainActivity.searchHadits(searchValue,"",bahasa)
                        mainActivity.resetFilter()
                    }
                }
            }
        )

        rvSearch.layoutManager = LinearLayoutManager(requireContext())
        rvSearch.adapter = adapter
        // Runs the same all-books search for any IME action. It returns false, so the editor's
        // default action handling still runs.
        mCariHadits.setOnEditorActionListener { v, actionId, event ->
                    hideKeyboard()
                    mainActivity.pageCari = 0
                    mainActivity.userLocalData!!.pageList = 0
                    mainActivity.userLocalData!!.addSearch(searchValue)
                    mainActivity.selectedSuggestion = ""
                    mCariHadits.clearFocus()
                    mainActivity.valueSearch = searchValue
                    mainActivity.searchHadits(searchValue,"",bahasa)
                    mainActivity.resetFilter()
            false
        }

        mCariHadits.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {

            }

            // Non-empty text shows the suggestion card with a clear icon and passes the query to
            // the adapter. Empty text hides the card and puts back the search and language icons.
            override fun onTextChanged(text: CharSequence, p1: Int, p2: Int, p3: Int) {
                if (text.isNotEmpty()) {
                    searchValue = text.toString()
                    cardSearch.visibility = View.VISIBLE
                    outlineCariHadits.endIconDrawable = resources.getDrawable(R.drawable.icon_x_16_black)
                    outlineCariHadits.startIconDrawable = null
                    adapter.setSearch(searchValue)
                } else {
                    outlineCariHadits.startIconDrawable = resources.getDrawable(R.drawable.ic_search_24)
                    cardSearch.visibility = View.GONE
                    setIconEnd()
                }
            }

        })
        // End icon clears the text, or opens the language picker when the field is empty
        outlineCariHadits.setEndIconOnClickListener { v ->
            val text = mCariHadits.text
            if (text != null && text.isNotEmpty()) {
                mCariHadits.setText("");
            } else {
                showFilterPopuo(v);
            }
        }

    }
    /**
     * With no network, shows the dialog unless the user has already chosen offline mode; in that
     * case it hides the popular section instead. With a network, offline mode is turned off again.
     */
    private fun connectivity() {
        if (!mainActivity.isNetworkAvailable()) {
            if (!mainActivity.offlineMode) {
                popUpNoInternetAccess()
            } else {
                offlineMode()
            }
        } else {
            mainActivity.offlineMode = false
        }

    }

    /**
     * Sets both the end icon and bahasa from the chosen menu item, so the next search uses the new
     * language.
     */
    private fun showFilterPopuo(v: View) {
        val menu = PopupMenu(requireContext(),v)
        menu.menuInflater.inflate(R.menu.bahasa, menu.menu)
        menu.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.menuId) {
                iconEnd = R.drawable.ic_end_id
                setIconEnd()
                bahasa = "id"
                return@setOnMenuItemClickListener true
            } else if (item.itemId == R.id.menuAr) {
                iconEnd = R.drawable.ic_end_ar
                setIconEnd()
                bahasa = "arb"
                return@setOnMenuItemClickListener true
            } else if (item.itemId == R.id.menuEn) {
                iconEnd = R.drawable.ic_end_en
                setIconEnd()
                bahasa = "eng"
                return@setOnMenuItemClickListener true
            }
            // Returns false for any item id other than the three languages, so the click is not
            // consumed.
            false
        }
        menu.show()
    }

    /**
     * Reads iconEnd, so callers must update iconEnd first to change the icon.
     */
    fun setIconEnd() {
        outlineCariHadits.endIconDrawable =resources.getDrawable(iconEnd)
    }

    /**
     * Creates the history adapter and the clear-all handler only when there is history. With an
     * empty list, only the empty-state text is shown.
     */
    private fun riwayatPencarian() {
        if(listSearch.size == 0) {
            rvRiwayatPencarian.visibility = View.GONE
            tvEmptyRiwayatPencarian.visibility = View.VISIBLE
        } else {
            updateRiwayatSize()
            rvRiwayatPencarian.visibility = View.VISIBLE
            tvEmptyRiwayatPencarian.visibility = View.GONE
            adapterRiwayatPencarian = RiwayatPencarianAdapter(
                this,
                mainActivity,
                listSearch,
                object : OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        // Deletes the tapped entry from storage, then reloads the whole list from
                        // storage rather than editing listSearch in place.
                        mainActivity.userLocalData!!.deleteSearch(listSearch[position]!!)
                        updateRiwayatPencarian()
                    }
                })
            rvRiwayatPencarian.layoutManager = LinearLayoutManager(requireContext())
            rvRiwayatPencarian.adapter = adapterRiwayatPencarian

            btnHapusSemua.setOnClickListener {
                mainActivity.userLocalData!!.deleteAllSearch()
                updateRiwayatPencarian()
            }
        }
    }

    /**
     * Reads adapterRiwayatPencarian, so it must only be called after riwayatPencarian has created
     * the adapter from a non-empty history.
     */
    fun updateRiwayatPencarian() {
        listSearch = mainActivity.userLocalData!!.lastSearch.reversedArray()
        adapterRiwayatPencarian.setDataRiwayatPencarian(listSearch)
        if(listSearch.size == 0) {
            rvRiwayatPencarian.visibility = View.GONE
            tvEmptyRiwayatPencarian.visibility = View.VISIBLE
        } else {
            rvRiwayatPencarian.visibility = View.VISIBLE
            tvEmptyRiwayatPencarian.visibility = View.GONE
        }
        updateRiwayatSize()
    }

    /**
     * Caps the visible history at three rows: 0 or 1 entries give 1 row, 2 entries give 2, and 5
     * entries give 3. The height is the row count times the row dimension.
     */
    private fun updateRiwayatSize() {
        val lineCount = if (listSearch.size == 2) {
            2
        } else if (listSearch.size >= 3) {
            3
        } else {
            1
        }

        val layoutParams = rvRiwayatPencarian.layoutParams
        layoutParams.height = lineCount * resources.getDimensionPixelSize(R.dimen.new_height_riwayat_pencarian)
        rvRiwayatPencarian.layoutParams = layoutParams
    }

    /**
     * Checks connectivity before the request and again when it finishes. The shimmer placeholder
     * stops and hides on success and on error alike.
     */
    private fun fetchPencarianPopuler() {
        connectivity();
        val serverDataFetch = ServerSearchRequest(requireContext())
        serverDataFetch.CallDataInBackground(JSONArray(), "/getPopulerPencarian", object : CallbackContext() {
            override fun success(jsonObject: JSONObject?) {
                super.success(jsonObject)
                mShimmerContainer.stopShimmer()
                mShimmerContainer.visibility = View.GONE
                if (jsonObject!== null) {
                    val resultJson = jsonObject.optString("result")
                    Gson().fromJson(resultJson, Result::class.java)
                    connectivity();
                }
            }

            override fun error(error: String?) {
                super.error(error)
                mShimmerContainer.stopShimmer()
                mShimmerContainer.visibility = View.GONE
                connectivity();
            }
        })
    }
    /**
     * Returns early while a dialog is already showing, so repeated connectivity checks do not
     * stack dialogs.
     */
    private fun popUpNoInternetAccess() {
        try {
            if (dialogInternet?.isShowing == true) return
            dialogInternet =
                Dialog(requireContext(), R.style.AlertDialogTheme).apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                }
            dialogInternet?.setContentView(R.layout.popup_no_internet_access);
            dialogInternet?.setCanceledOnTouchOutside(false)
            dialogInternet?.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogInternet?.getWindow()?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialogInternet?.getWindow()?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            );
            dialogInternet?.show()

            val btnOk = dialogInternet!!.findViewById<TextView>(R.id.btnOk)
            val btnTryAgain = dialogInternet!!.findViewById<TextView>(R.id.btnTryAgain)
            // Setting offlineMode makes later connectivity checks hide the popular section instead
            // of showing this dialog again.
            btnOk.setOnClickListener {
                mainActivity.offlineMode = true
                offlineMode()
            }
            // Retry restores the shimmer and the popular section, then fetches again; that fetch
            // runs the connectivity check and may show a new dialog.
            btnTryAgain.setOnClickListener {
                dialogInternet?.dismiss()
                mShimmerContainer.startShimmer()
                mShimmerContainer.visibility = View.VISIBLE
                layoutPencarianPopular.visibility = View.VISIBLE
                fetchPencarianPopuler()
            }
        } catch (error: Exception) {
            // Any failure while building or showing the dialog is printed and otherwise ignored.
            error.printStackTrace()
        }
    }
    /**
     * Only closes the dialog and hides the popular section; the search field and history stay
     * usable.
     */
    private fun offlineMode() {
        dialogInternet?.dismiss()
        layoutPencarianPopular.visibility = View.GONE
    }

    /**
     * Uses the search field's window token, so this needs the field to have been created in
     * onCreateView.
     */
    fun hideKeyboard() {
        val imm = mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mCariHadits.getWindowToken(), 0)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mainActivity = activity as MainActivity
    }

    /**
     * When the fragment is shown again, it resets the action bar title and rebuilds history from
     * storage. When it is hidden, it closes the keyboard. Exceptions are printed so they do not
     * propagate.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        try {
            if (!hidden) {
                Log.d("Account", "Hidden Change Search")
                mainActivity.supportActionBar!!.title = getString(R.string.title_cari)
                mainActivity.supportActionBar!!.subtitle = null
                listSearch = mainActivity.userLocalData!!.lastSearch.reversedArray()
                riwayatPencarian()
                adapter!!.clear()
                adapter!!.addAll(*listSearch)
                adapter!!.notifyDataSetChanged()
            } else {
                hideKeyboard()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onResume() {
        super.onResume()
    }

    /**
     * Hides the activity's menu items on this screen and leaves only the share-app and indexing
     * items visible.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu!!.findItem(R.id.action_search).isVisible = false
        menu.findItem(R.id.mn_bagikan).isVisible = false
        menu.findItem(R.id.mn_font).isVisible = false
        menu.findItem(R.id.mn_bagiapps).isVisible = true
        menu.findItem(R.id.mn_fontsize).isVisible = false
        menu.findItem(R.id.action_filter).isVisible = false
        menu.findItem(R.id.mn_laporkan).isVisible = false
        menu.findItem(R.id.mn_info).isVisible = false
        menu.findItem(R.id.mn_indexing).isVisible = true
        menu.findItem(R.id.mAudio).isVisible = false
        menu.findItem(R.id.mReading).isVisible = false
        menu.findItem(R.id.mnMatan).isVisible =false
    }
}
