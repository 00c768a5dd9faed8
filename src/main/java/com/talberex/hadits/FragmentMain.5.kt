package com.talberex.hadits

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talberex.hadits.api.ApiClient
import com.talberex.hadits.api.ApiInterface
import com.talberex.hadits.api.RemoteRepository
import com.talberex.hadits.api.response.DataPopulerKartuUcapan
import com.talberex.hadits.api.response.DataPopulerKartuUcapanResponse
import com.talberex.hadits.api.response.DataPopulerPodcast
import com.talberex.hadits.api.response.DataPopulerPodcastResponse
import com.talberex.hadits.api.response.DataPopulerPoster
import com.talberex.hadits.api.response.DataPopulerPosterResponse
import com.talberex.hadits.api.response.DataPopulerText
import com.talberex.hadits.api.response.DataPopulerTextResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class FragmentMain : Fragment() {

    private var mTrendingContainer: LinearLayout? = null
    private var rvTrending: RecyclerView? = null
    var mainActivity: MainActivity? = null
    private lateinit var adapterTrending: AdapterTrending
    private val listPopulerHadits: ArrayList<DataPopulerText> = ArrayList()
    private val listPopulerGaleri: ArrayList<DataPopulerPoster> = ArrayList()
    private val listPopulerKartuUcapan: ArrayList<DataPopulerKartuUcapan> = ArrayList()
    private val listPopulerPodcast: ArrayList<DataPopulerPodcast> = ArrayList()

    private suspend fun bindTrendingHadits(contentView: TextView, dataPopulerText: DataPopulerText?) {
        var textContent = ""
        val remoteRepository = RemoteRepository(
            mainActivity!!,
            ApiClient.getClient(mainActivity!!).create(ApiInterface::class.java)
        )

        try {
            // Both requests are chained. A null from the first skips the POST, and a null imam or
            // nohdt throws here. Any exception is caught below, so the row ends up with empty
            // text.
            val jsonObject = RemoteRepository.FetchDataShowReferensi(dataPopulerText?.imam!!, dataPopulerText.nohdt!!).await()
                ?.let { remoteRepository.postJSONInBackground("/showReferensiStandard", it, "POST").await() }
            if (jsonObject != null) {
                val hasil = jsonObject.getString("hasil")
                val tipe = object : TypeToken<DataContent>() {}.type
                val dataContent = Gson().fromJson<DataContent>(hasil, tipe)
                mainActivity!!.logger("dapat konten data item", "dapatd " + dataContent.ar)
                val contentList = dataContent.ar
                if (!contentList.isNullOrEmpty()) {
                    // Turns literal backslash-n sequences into real line breaks and puts each list
                    // marker "a. " to "f. " on its own line. For example, "x a. y b. z" becomes "x
                    // \na. y \nb. z". Html.fromHtml with flag 0 then strips markup, so the view
                    // receives plain text.
                    textContent = contentList[0].tr?.replace("\\n", " \n")?.replace("a. ", " \na. ")
                        ?.replace("b. ", " \nb. ")?.replace("c. ", " \nc. ")
                        ?.replace("d. ", " \nd. ")?.replace("e. ", " \ne. ")
                        ?.replace("f. ", " \nf. ")
                        ?.let { Html.fromHtml(it, 0).toString() } ?: ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Marks the view as selected, which is what lets a marquee-ellipsized TextView scroll. The
        // text and the tooltip are always assigned, even when the fetch failed and the text is "".
        contentView.isSelected = true
        contentView.text = textContent
        contentView.tooltipText = textContent
    }

    fun getTrending() {
        // Connectivity is checked before the adapter and the first request are set up, and again
        // in the request's error path.
        connectivity()
        var selectedTrending = 0
        // Labels shown in the tabs; the server query comes from optionDataPopular
        val listTrending = ArrayList<String>().apply {
            add("Hadits")
            add("Galeri")
            add(getString(R.string.greeting))
            add("Podcast")
        }

        // Tab 0 starts selected. selectedTrending is updated only by the click listener.
        adapterTrending = AdapterTrending(selectedTrending, listTrending)
        rvTrending?.adapter = adapterTrending
        rvTrending?.isClickable = true
        // Horizontal so the four tab labels sit in one row.
        rvTrending?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        val remoteRepository = RemoteRepository(requireContext(), ApiClient.getClient(requireContext()).create(ApiInterface::class.java))

        adapterTrending.setOnClickListener(object : AdapterTrending.OnClickListener {
            override fun onClick(element: Int) {
                adapterTrending.setSelectedIndex(element)
                adapterTrending.notifyDataSetChanged()
                selectedTrending = element
                // The adapter index selects both the label and the server query. optionDataPopular
                // must stay in the same order as listTrending.
                preProcessTrending(element, remoteRepository, optionDataPopular[selectedTrending])
            }
        })

        // The first tab, index 0, is loaded right away, without waiting for a click.
        preProcessTrending(selectedTrending, remoteRepository, optionDataPopular[selectedTrending])
    }

    /**
     * Each tab keeps its own cached list, so a tab is fetched only while its list is empty. Any
     * index above 2 falls through to podcasts.
     */
    private fun preProcessTrending(index: Int, remoteRepository: RemoteRepository, querySearch: String) {
        mainActivity?.ErrorLog("trackdmtdname", "trending $index size ${listPopulerHadits.size}")
        animationLoadingTrending(true)

        // Empties the container before either branch, so the previous tab's rows never stay
        // visible while the new tab loads.
        mTrendingContainer?.removeAllViews()
        when (index) {
            0 -> {
                if (listPopulerHadits.isEmpty()) getDataPopuler(remoteRepository, querySearch, index) else setTrendingHadits(listPopulerHadits)
            }
            1 -> {
                if (listPopulerGaleri.isEmpty()) getDataPopuler(remoteRepository, querySearch, index) else setTrendingGaleri(listPopulerGaleri)
            }
            2 -> {
                if (listPopulerKartuUcapan.isEmpty()) getDataPopuler(remoteRepository, querySearch, index) else setTrendingKartuUcapan(listPopulerKartuUcapan)
            }
            else -> {
                if (listPopulerPodcast.isEmpty()) getDataPopuler(remoteRepository, querySearch, index) else setTrendingPodcast(listPopulerPodcast)
            }
        }
    }

    /**
     * Every fetch also triggers the other section loaders. Only getPilihan is guarded against
     * repeating. selectedTrending is captured here, so the response is routed to the tab that was
     * active when the request started.
     */
    private fun getDataPopuler(remoteRepository: RemoteRepository, querySearch: String, selectedTrending: Int) {
        try {
            // The query is sent as a one-element JSON array.
            val dataSendValue = JSONArray().apply { put(querySearch) }
            getPilihan()
            getListPoster()
            getPodcast()
            getPlaylistHeader()
            getGreetingCard()
            getListArbain()
            mainActivity!!.serversearchRequest!!.CallDataInBackground(dataSendValue, "/getPopulerData", object : CallbackContext() {
                override fun success(JSONObject: JSONObject?) {
                    super.success(JSONObject)
                    mainActivity?.ErrorLog("trackdmtdname", "dapat 1")
                    JSONObject?.let { jsonObject ->
                        mainActivity!!.ErrorLog("trackdpoplardata", "ini $jsonObject")
                        val datapopuler = jsonObject.getString("result")
                        mainActivity!!.ErrorLog("trackdpoplardata", "pertama $datapopuler")
                        mainActivity!!.ErrorLog("trackdpoplardata", "berapa $selectedTrending")
                        when (selectedTrending) {
                            0 -> {
                                // Cleared before parsing so a repeated fetch replaces the cached
                                // entries rather than appending to them.
                                listPopulerHadits.clear()
                                val dataPopulerText = Gson().fromJson(datapopuler, DataPopulerTextResponse::class.java)
                                // Keeps at most the first 10 entries in server order. A null
                                // dataPopuler leaves the list empty, and setTrendingHadits then
                                // shows an empty container.
                                dataPopulerText.dataPopuler?.take(10)?.let { listTerakhir ->
                                    for (list in listTerakhir) {
                                        val item = DataPopulerText(
                                            count = list?.count,
                                            id = list?.id,
                                            imam = list?.imam,
                                            nohdt = list?.nohdt
                                        )
                                        listPopulerHadits.add(item)
                                    }
                                }
                                setTrendingHadits(listPopulerHadits)
                            }
                            1 -> {
                                listPopulerGaleri.clear()
                                val dataPopulerPoster = Gson().fromJson(datapopuler, DataPopulerPosterResponse::class.java)
                                dataPopulerPoster.dataPopuler?.take(10)?.let { listTerakhir ->
                                    for (list in listTerakhir) {
                                        val item = DataPopulerPoster(
                                            id = list?.id,
                                            imam = list?.imam,
                                            jumlahLihat = list?.jumlahLihat,
                                            no = list?.no,
                                            url = list?.url,
                                            urlCf = list?.urlCf
                                        )
                                        listPopulerGaleri.add(item)
                                    }
                                }
                                setTrendingGaleri(listPopulerGaleri)
                            }
                            2 -> {
                                listPopulerKartuUcapan.clear()
                                val dataPopulerPoster = Gson().fromJson(datapopuler, DataPopulerKartuUcapanResponse::class.java)
                                dataPopulerPoster.dataPopuler?.take(10)?.let { listTerakhir ->
                                    for (list in listTerakhir) {
                                        val item = DataPopulerKartuUcapan(
                                            id = list?.id,
                                            imam = list?.imam,
                                            jumlahLihat = list?.jumlahLihat,
                                            kategori = list?.kategori,
                                            nohdt = list?.nohdt,
                                            poster = list?.poster,
                                            tgl = list?.tgl,
                                            urlCf = list?.urlCf
                                        )
                                        listPopulerKartuUcapan.add(item)
                                    }
                                }
                                setTrendingKartuUcapan(listPopulerKartuUcapan)
                            }
                            else -> {
                                listPopulerPodcast.clear()
                                val dataPopulerPoster = Gson().fromJson(datapopuler, DataPopulerPodcastResponse::class.java)
                                dataPopulerPoster.dataPopuler?.let { listTerakhir ->
                                    for (list in listTerakhir) {
                                        // Podcasts are filtered before the cap is applied. Entries
                                        // without fileAudio are skipped, and up to 10 entries with
                                        // audio are kept even if the server sends more.
                                        if (list?.fileAudio != null && listPopulerPodcast.size < 10) {
                                            val item = DataPopulerPodcast(
                                                fileAudio = list?.fileAudio,
                                                id = list?.id,
                                                idPl = list?.idPl,
                                                jumlahLihat = list?.jumlahLihat,
                                                playlist = list?.playlist,
                                                playlistCover = list?.playlistCover,
                                                podcastCover = list?.podcastCover
                                            )
                                            listPopulerPodcast.add(item)
                                        }
                                    }
                                }
                                setTrendingPodcast(listPopulerPodcast)
                            }
                        }
                    }
                }

                // On failure the loading animation stops and the tab's list stays empty. Selecting
                // the tab again therefore retries the request.
                override fun error(error: String?) {
                    super.error(error)
                    connectivity()
                    animationLoadingTrending(false)
                    mainActivity!!.ErrorLog("trackdpoplardata", "gagal $error")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setTrendingHadits(listPopulerHadits: List<DataPopulerText?>?) {
        // Stops the loading animation before drawing, both after a fetch and when the cached list
        // is shown.
        animationLoadingTrending(false)
        // Cleared again so a late response doesn't stack its rows on top of rows drawn from the
        // cache.
        mTrendingContainer?.removeAllViews()
        if (listPopulerHadits != null) {
            // Row numbers start at 1 and follow the list order.
            var index = 1
            for (hadits in listPopulerHadits) {
                val view = (mainActivity!!.applicationContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.item_trending_hadits, null)

                val contentLayout = view.findViewById<LinearLayout>(R.id.container_item)
                val number = view.findViewById<TextView>(R.id.tv_nomor)
                val content = view.findViewById<TextView>(R.id.tv_content)
                val viewTimes = view.findViewById<TextView>(R.id.tv_dilihat)
                val imam = view.findViewById<TextView>(R.id.tv_imam)

                // The 24 dp bottom padding is converted to pixels so rows are spaced consistently
                // across screen densities.
                contentLayout.setPadding(0, 0, 0, convertdptopx(24))
                contentLayout.setOnClickListener {
                    mainActivity!!.logger("v_trending_hadits", "view")
                    // These fields together tell MainActivity which hadith to open. Setting
                    // activePage last means imam and noHadits are already in place when the page
                    // switch is triggered.
                    mainActivity!!.openFrom = "trending hadits"
                    mainActivity!!.imam = hadits?.imam
                    // A missing nohdt falls back to 0.
                    mainActivity!!.noHadits = hadits?.nohdt?.toInt() ?: 0
                    mainActivity!!.activePage = "kitab"
                }

                number.text = "$index"
                // Each row starts its own coroutine on the main thread. The row is added to the
                // container at once, and its content text fills in only when that row's requests
                // finish, possibly out of row order.
                CoroutineScope(Dispatchers.Main).launch {
                    bindTrendingHadits(content, hadits)
                }

                // A missing count is shown as "0x".
                viewTimes.text = "${hadits?.count ?: 0}x ${mainActivity!!.applicationContext.getString(R.string.views)}"
                val buku = mainActivity!!.getBuku(hadits?.imam)
                imam.text = "${mainActivity!!.applicationContext.getString(R.string.HR)}. ${buku!!.judul} ${hadits?.nohdt}"
                ceknamebuk(buku.judul.toString(), imam)
                index++
                mTrendingContainer?.addView(view)
            }
        }
    }

    /**
     * Set before getListPilihan runs, so later calls skip the load even if that first load fails.
     */
    private var isPilihanLoaded: Boolean = false

    private fun getPilihan() {
        if (!isPilihanLoaded) {
            isPilihanLoaded = true
            getListPilihan()
        }
    }
}
