/*
 * Shows a ranking of users fetched from the server for one of three counters, chosen through a
 * bottom sheet. getLeaderBoard sends the counter name from optionOrderBy to /Apigetleaderboard
 * through MainActivity.serversearchRequest. Its callback parses the JSON string under result with
 * the matching preload function, which keeps the top ten, adds the logged-in user's own row when
 * it falls outside them, and passes everything to AdapterLeaderboard together with the copy cached
 * from the previous fetch. The shimmer placeholder runs from each request until setLeaderBoard or
 * a failure stops it. selectedPerhitungan is the single index that ties the sheet, the label and
 * the request together.
 */
package com.talberex.hadits

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.talberex.hadits.api.response.DataLeaderboardBacaResponse
import com.talberex.hadits.api.response.DataLeaderboardCariResponse
import com.talberex.hadits.api.response.DataLeaderboardShareResponse
import com.talberex.hadits.api.response.Dataleaderboard
import org.json.JSONArray
import org.json.JSONObject

/**
 * Counter names sent as the single request parameter. Index 0, 1 and 2 select the reading,
 * searching and sharing parser and cache in getLeaderBoard, and the same indexes match the labels
 * in bottomSheetPerhitunganPoin.
 */
val optionOrderBy = listOf<String>(
    "jumlah_bacahadits",
    "jumlah_carihadits",
    "jumlah_sharehadits",
)

class FragmentLeaderboard : Fragment() {

    // Label of the chosen counter, updated when the bottom sheet opens and when an entry is
    // picked.
    private var tvPerhitungaPoin:TextView? = null
    private var tvJangkaWaktu:TextView? = null
    private var tvKelompokPengguna:TextView? = null
    private var rvLeaderBoard: RecyclerView? = null
    private var shimmerContainer: ShimmerFrameLayout? = null
    // Kept so only one no-internet dialog is shown at a time.
    private var dialogInternet: Dialog? = null

    // Index into optionOrderBy and into the sheet's label list; it starts at 0, so the first
    // request asks for the reading counter.
    internal var selectedPerhitungan = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_leaderboards, container, false)
        try{
            val btnPerhitunganPoin = view.findViewById<LinearLayout>(R.id.btn_perhitungan_poin)
            val btnJangkaWaktu = view.findViewById<LinearLayout>(R.id.btn_jangka_waktu)
            val btnKelompokPengguna = view.findViewById<LinearLayout>(R.id.btn_kelompok_pengguna)

            shimmerContainer = view.findViewById(R.id.shimmer_view_container_leaderboard)

            tvPerhitungaPoin = view.findViewById(R.id.tv_perhitungan_poin)
            tvJangkaWaktu = view.findViewById(R.id.tv_jangka_waktu)
            tvKelompokPengguna = view.findViewById(R.id.tv_kelompok_pengguna)

            rvLeaderBoard = view.findViewById(R.id.rv_leaderboard)

            // Opens the counter chooser; picking an entry there triggers a new request.
            btnPerhitunganPoin.setOnClickListener {
                bottomSheetPerhitunganPoin()
            }

            // First load uses the current selection, which is index 0 on a fresh fragment.
            getLeaderBoard(optionOrderBy[selectedPerhitungan])

        }catch(e : Exception){
            e.printStackTrace()
        }
        return view
    }

    // Without network, shows the dialog unless the user already chose offline mode; with network,
    // clears offline mode. It does not stop the caller, so getLeaderBoard still sends its request
    // after this check.
    private fun connectivity(){
        (activity as MainActivity).apply {
            if (!(activity as MainActivity).isNetworkAvailable()) {
                if(!offlineMode)popUpNoInternetAccess()
                return
            }
            offlineMode = false
        }
    }

    // Returns early while a dialog is already showing, so repeated failures do not stack dialogs.
    private fun popUpNoInternetAccess(){
        try{
            if (dialogInternet != null && dialogInternet!!.isShowing) {
                return
            }
            dialogInternet = Dialog(requireContext(), R.style.AlertDialogTheme)
            dialogInternet!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogInternet?.setContentView(R.layout.popup_no_internet_access)
            dialogInternet?.setCanceledOnTouchOutside(false)
            dialogInternet?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogInternet?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            dialogInternet?.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            dialogInternet?.show()

            val btnOk = dialogInternet!!.findViewById<TextView>(R.id.btnOk)
            val btnTryAgain = dialogInternet!!.findViewById<TextView>(R.id.btnTryAgain)

            // OK switches MainActivity to offline mode, so later connectivity checks skip this
            // dialog until the network is back.
            btnOk.setOnClickListener {
                (activity as MainActivity).apply {
                    offlineMode = true
                }

                dialogInternet?.dismiss()
            }
            // Try again reloads the counter selected now, which may differ from the one whose
            // request failed.
            btnTryAgain.setOnClickListener {
                dialogInternet?.dismiss()
                getLeaderBoard(optionOrderBy[selectedPerhitungan])
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    // Starts the shimmer before sending, so the list area shows a placeholder until a response is
    // drawn or the request fails.
    internal fun getLeaderBoard(orderby:String){
        connectivity()
        startStopShimmer(true)
        val id_parameter = JSONArray()
        id_parameter.put(orderby)
        (activity as MainActivity).serversearchRequest!!.CallDataInBackground(
            id_parameter,
            "/Apigetleaderboard", object : CallbackContext() {
                override fun success(response: JSONObject?) {
                    super.success(response)
                    // The fragment may be detached by the time the answer arrives; with no
                    // activity every later cast would fail, so the response is dropped.
                    if (activity == null) return
                    response?.apply {
                        // result holds a JSON string, not an object; the preload functions parse
                        // it and it is also stored as the new cache.
                        val data = getString("result")
                        (activity as MainActivity).ErrorLog("inidataleaderboard" ,"result $data")
                        if(data.isNotBlank()){
                            // The orderby captured by this callback picks the parser, so a
                            // response is always parsed with the class for the counter it was
                            // requested for, even if the selection changed in between.
                            if(orderby == optionOrderBy[0]){
                                // Each preload runs before the new string is saved, so inside it
                                // the cached field still holds the previous fetch.
                                preloadDataBaca(data)
                                (activity as MainActivity).userLocalData?.let {userData->
                                    userData.dataLeaderboardBaca = data
                                }
                            }else{
                                if(orderby == optionOrderBy[1]){
                                    preloadDataCari(data)
                                    (activity as MainActivity).userLocalData?.let {userData->
                                        userData.dataLeaderboardCari = data
                                    }
                                }else{
                                    // Any value other than the first two counter names falls
                                    // through to the share parser.
                                    preloadDataShare(data)
                                    (activity as MainActivity).userLocalData?.let {userData->
                                        userData.dataLeaderboardShare = data
                                    }
                                }
                            }
                        }else{
                            // A blank result draws nothing new: the shimmer is stopped and
                            // connectivity rechecked, leaving the previous list in place.
                            connectivity()
                            startStopShimmer(false)
                        }
                    }
                }

                // On a network or server failure, connectivity is rechecked, which may show the
                // dialog, and the placeholder is stopped.
                override fun error(error: String?) {
                    connectivity()
                    startStopShimmer(false)
                    super.error(error)
                }
            })
    }

    // Parses the reading response and builds up to ten rows. The previously cached reading list
    // goes to the adapter as its second list.
    private fun preloadDataBaca(data:String){
        (activity as MainActivity).ErrorLog("inidataleaderboard" ,"baca")
        val dataLeaderboard = mutableListOf<Dataleaderboard>()
        val gson = Gson()

        //Jika api berhasil
        val dataLeaderboardResponse1 = gson.fromJson(data, DataLeaderboardBacaResponse::class.java).dataLeaderboard
        // take(10) keeps the first ten entries in server order; a shorter response gives a shorter
        // list.
        dataLeaderboardResponse1?.take(10)?.forEach {
            dataLeaderboard.add(
                Dataleaderboard(
                    username = it?.username,
                    email = it?.email,
                    jumlah = it?.jumlah
                )
            )
        }
        //Data leaderboard dari cache
        val cachedUserData = (activity as MainActivity).userLocalData
        // Gson returns null for a null JSON string, so on the very first fetch, with nothing
        // cached, the adapter gets null here.
        val dataLeaderboardResponse2 = gson.fromJson(cachedUserData?.dataLeaderboardBaca, DataLeaderboardBacaResponse::class.java)
        val data2 = dataLeaderboardResponse2?.dataLeaderboard
        val email = (activity as MainActivity).email

        //Meyimpan data user login kalau ada di luar dari limit 10
        var userIndex=0
        // Worked case: if the user is at position 14 of the full response, the loop above kept
        // positions 0 to 9. The row at position 9 is removed and the user's row appended, and
        // userIndex 14 tells the adapter the real rank. If the email is absent from the response,
        // indexOfFirst gives -1 and the list stays as it is.
        if(email.isNotBlank()){

            if(dataLeaderboard.find { it.email == email } == null){
                var findUserWithFilter = dataLeaderboardResponse1?.find {
                    it?.email == email
                }
                userIndex= dataLeaderboardResponse1?.indexOfFirst { it?.email == email } ?: 0
                findUserWithFilter?.apply {
                    // This branch runs only when the user was found beyond the first ten, so the
                    // list holds ten rows here and removeAt has a row to remove.
                    dataLeaderboard.removeAt(dataLeaderboard.size-1);
                    dataLeaderboard.add(
                        Dataleaderboard(
                            username = username,
                            email = email,
                            jumlah = jumlah
                        )
                    )
                }
            }
        }
        // The cached list goes in the slot for its counter: second for reading, third for
        // searching, fourth for sharing. type names the counter for the adapter.
        setLeaderBoard(dataLeaderboard, data2, null, null, email, userIndex, "baca")
    }
    // Same steps as preloadDataBaca, using the searching response class and cache field.
    private fun preloadDataCari(data:String){
        (activity as MainActivity).ErrorLog("inidataleaderboard" ,"cari")
        val dataLeaderboard = mutableListOf<Dataleaderboard>()
        val gson = Gson()
        //Jika api berhasil
        val dataLeaderboardResponse1 = gson.fromJson(data, DataLeaderboardCariResponse::class.java).dataLeaderboard
        dataLeaderboardResponse1?.take(10)?.forEach {
            dataLeaderboard.add(
                Dataleaderboard(
                    username = it?.username,
                    email = it?.email,
                    jumlah = it?.jumlah
                )
            )
        }
        //Data leaderboard dari cache
        val cachedUserData = (activity as MainActivity).userLocalData
        val dataLeaderboardResponse2 = gson.fromJson(cachedUserData?.dataLeaderboardCari, DataLeaderboardCariResponse::class.java)
        val data2 = dataLeaderboardResponse2?.dataLeaderboard
        val email = (activity as MainActivity).email

        //Meyimpan data user login kalau ada di luar dari limit 10
        var userIndex=0
        if(email.isNotBlank()){

            if(dataLeaderboard.find { it.email == email } == null){
                var findUserWithFilter = dataLeaderboardResponse1?.find {
                    it?.email == email
                }
                userIndex= dataLeaderboardResponse1?.indexOfFirst { it?.email == email } ?: 0
                findUserWithFilter?.apply {
                    dataLeaderboard.removeAt(dataLeaderboard.size-1);
                    dataLeaderboard.add(
                        Dataleaderboard(
                            username = username,
                            email = email,
                            jumlah = jumlah
                        )
                    )
                }
            }
        }
        setLeaderBoard(dataLeaderboard, null, data2, null, email, userIndex, "cari")
    }
    // Same steps as preloadDataBaca, using the sharing response class and cache field.
    private fun preloadDataShare(data:String){
        (activity as MainActivity).ErrorLog("inidataleaderboard" ,"share")
        val dataLeaderboard = mutableListOf<Dataleaderboard>()
        val gson = Gson()
        //Jika api berhasil
        val dataLeaderboardResponse1 = gson.fromJson(data, DataLeaderboardShareResponse::class.java).dataLeaderboard
        dataLeaderboardResponse1?.take(10)?.forEach {
            dataLeaderboard.add(
                Dataleaderboard(
                    username = it?.username,
                    email = it?.email,
                    jumlah = it?.jumlah
                )
            )
        }
        //Data leaderboard dari cache
        val cachedUserData = (activity as MainActivity).userLocalData
        val dataLeaderboardResponse2 = gson.fromJson(cachedUserData?.dataLeaderboardShare, DataLeaderboardShareResponse::class.java)
        val data2 = dataLeaderboardResponse2?.dataLeaderboard
        val email = (activity as MainActivity).email

        //Meyimpan data user login kalau ada di luar dari limit 10
        var userIndex=0
        if(email.isNotBlank()){

            if(dataLeaderboard.find { it.email == email } == null){
                val findUserWithFilter = dataLeaderboardResponse1?.find {
                    it?.email == email
                }
                userIndex= dataLeaderboardResponse1?.indexOfFirst { it?.email == email } ?: 0
                findUserWithFilter?.apply {
                    dataLeaderboard.removeAt(dataLeaderboard.size-1);
                    dataLeaderboard.add(
                        Dataleaderboard(
                            username = username,
                            email = email,
                            jumlah = jumlah
                        )
                    )
                }
            }
        }
        setLeaderBoard(dataLeaderboard, null, null, data2, email, userIndex, "share")
    }
    // Shows and animates the placeholder while loading; hiding it with GONE lets the list take its
    // space.
    private fun startStopShimmer(start:Boolean){
        if(start){
            (activity as MainActivity).ErrorLog("inidataleaderboard" ,"start")
            shimmerContainer?.startShimmer()
            shimmerContainer?.visibility = View.VISIBLE
        }else {
            (activity as MainActivity).ErrorLog("inidataleaderboard" ,"stop")
            shimmerContainer?.stopShimmer()
            shimmerContainer?.visibility = View.GONE
        }
    }
    // Stops the placeholder and installs a new adapter and layout manager for each result rather
    // than updating the previous adapter.
    private fun setLeaderBoard(data: List<*>?, data2: List<*>?, data3: List<*>?, data4: List<*>?, email: String?, userIndex:Int, type: String){
        (activity as MainActivity).ErrorLog("inidataleaderboard" ,"data $data")
        startStopShimmer(false)
        val adapter = AdapterLeaderboard(data, data2, data3, data4, email, userIndex, type)
        rvLeaderBoard?.layoutManager = LinearLayoutManager(requireContext())
        rvLeaderBoard?.adapter = adapter
    }

    // Opens a bottom sheet listing the three counters; its peek height is set to this fragment's
    // measured view height.
    private fun bottomSheetPerhitunganPoin(){
        try{
            val filterView = (activity as MainActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                .let { it as LayoutInflater? }!!
                .inflate(
                    R.layout.layout_filter_perhitungan_poin,
                    (activity as MainActivity).scrollView,
                    false
                )

            val dialog = BottomSheetDialog((activity as MainActivity), R.style.AppBottomSheetDialogTheme)

            dialog.setContentView(filterView)
            dialog.show()

            // The sheet's own frame background is cleared so the background of the inflated layout
            // shows.
            val bottomSheetInternal = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            bottomSheetInternal.background = null


            val view1 = view

            val bottomSheetBehaviour = dialog.behavior
            bottomSheetBehaviour.peekHeight = view1!!.measuredHeight

            val btnClose = filterView.findViewById<ImageButton>(R.id.btn_close)

            val rvPerhitungan = filterView.findViewById<RecyclerView>(R.id.rv_perhitungan)

            btnClose.setOnClickListener {
                dialog.hide()
            }

            // Labels in the same order as optionOrderBy, so a picked position can index both
            // lists.
            val list = mutableListOf("Baca Hadits", "Cari Hadits", "Share Hadits")
            tvPerhitungaPoin?.text = list[selectedPerhitungan]
            // Picking a row hides the sheet, stores the new index, updates the label and fetches
            // that counter at once.
            val adapter = AdapterPerhitungaPoin(list,  selectedPerhitungan, object: OnItemClickListener{
                override fun onItemClick(position: Int) {
                    dialog.hide()
                    selectedPerhitungan=position
                    tvPerhitungaPoin?.text = list[selectedPerhitungan]
                    getLeaderBoard(optionOrderBy[selectedPerhitungan])
                }
            })
            rvPerhitungan.layoutManager = LinearLayoutManager(requireContext())
            rvPerhitungan.adapter = adapter

        }catch (e:Exception){
            // Failures while building the sheet are shown as a toast with the exception message.
            Toast.makeText(requireContext() ,e.message, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

}
