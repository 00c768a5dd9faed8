package com.talberex.hadits

import android.annotation.SuppressLint
import android.graphics.Color
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.talberex.hadits.api.ApiClient
import com.talberex.hadits.api.ApiInterface
import com.talberex.hadits.api.RemoteRepository
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class FragmentKitab : Fragment(), Serializable,
    OnActionItemClickListener {

    var mainActivity: MainActivity? = null
    private var textArab: SelectableTextView? = null
    var isMuallaqAvailable = false
    private var textArabMuallaqot: SelectableTextView? = null
    private var textTerjemah: SelectableTextView? = null
    var email: String = ""

    @SuppressLint("MissingInflatedId")
    private fun showCustomSnackbar(view: View) {
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG)

        val customView = layoutInflater.inflate(R.layout.custom_snackbar, null)

        val textViewMessage = customView.findViewById<TextView>(R.id.btnUbah)

        textViewMessage.setOnClickListener {
            mainActivity!!.setActivePage("settingbaca")

        }

        // The default snackbar content is removed and replaced by the custom layout, with a
        // transparent background so only that layout is visible.
        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        snackbarLayout.removeAllViews()
        snackbarLayout.addView(customView)
        // The bottom padding of 120 lifts the custom bar above the lower edge of the screen.
        snackbarLayout.setPadding(24, 0, 24, 120)
        snackbarLayout.setBackgroundColor(Color.TRANSPARENT)
        snackbar.show()
    }
    fun textArabVisibility(set:Boolean){
        if (!set){
            textArab!!.visibility = View.GONE
            textArabMuallaqot!!.visibility = View.GONE
            tvTextArab.text = getString(R.string.tampilkanarab)
            mContainerTeksArab.visibility = View.GONE

        } else {
            textArab!!.visibility = View.VISIBLE
            textArabMuallaqot!!.visibility = View.VISIBLE
            // The muallaq container is only revealed when muallaq text exists, but it is hidden
            // whenever Arabic text is hidden.
            if (isMuallaqAvailable){
                mContainerTeksArab.visibility = View.VISIBLE
            }
            tvTextArab.text = getString(R.string.sembunyikanarab)
        }
    }
    fun textTerjemahVisibility(set:Boolean){

        if (!set){
            textTerjemah!!.visibility = View.GONE
            mContainerTeksTerjemah!!.visibility = View.GONE
            tvTerjemah.text = getString(R.string.tampilkanterjemah)

        } else {
            textTerjemah!!.visibility = View.VISIBLE
            if (isMuallaqAvailable){
                mContainerTeksTerjemah!!.visibility = View.VISIBLE
            }
            tvTerjemah.text = getString(R.string.sembunyikanterjemah)
        }
    }

    // Plays the audio directly when it is not locked locally; otherwise asks the server
    // whether playback is still allowed and shows the limit pop-up when it is not.
    private fun checekLockAudio(){
        try {

            // Subscribers to either listed pro bundle are sent "all" as their status; anyone else
            // is sent the text form of isPro().
            val statuspro: String = if(mainActivity!!.userLocalData?.purchaseProduct == "com.talberex.hadits.bundle.pro.monthly"){
                "all"
            } else if (mainActivity!!.userLocalData?.purchaseProduct == "com.talberex.hadits.bundle.pro.yearly"){
                "all"
            } else {
                mainActivity!!.isPro().toString()
            }


            // The request array is positional: email, device id, then pro status, in that order.
            val deviceid: String = Settings.Secure.getString(mainActivity!!.contentResolver, Settings.Secure.ANDROID_ID)
            val jsonArry = JSONArray()
            jsonArry.put(email)
            jsonArry.put(deviceid)
            jsonArry.put(statuspro)

            // The server is only asked when local data is missing or marks playback as locked; an
            // unlocked local record plays straight away with no round trip.
            if (mainActivity!!.userLocalData != null && !mainActivity!!.userLocalData!!.isPlayLock) {
                mainActivity!!.ErrorLog("trackdplaylock", "masuk sini ${mainActivity!!.userLocalData?.isPlayLock}")
                progressBarAudioVisibility(false)
                playPause()
            } else {
                mainActivity!!.getServersearchRequest()!!.CallDataInBackground(jsonArry,
                    "/ApiCeklockplayuser", object: CallbackContext(){
                        override fun success(`object`: JSONObject?) {
                            super.success(`object`)
                            try {
                                mainActivity!!.ErrorLog("trackdplaylock","apa ini ${`object`}")

                                // The "result" field is itself a JSON string and is parsed a
                                // second time; a missing result becomes an empty string, which
                                // throws and lands in the catch below.
                                val jsonResult = JSONObject(`object`?.getString("result") ?: "")
                                if(!jsonResult.getBoolean("lock_user")) {
                                    mainActivity!!.ErrorLog("trackdplaylock", "masuk sini 2 ${mainActivity!!.userLocalData?.isPlayLock}")

                                    // Clearing the local lock lets later taps take the direct path
                                    // above without asking the server again.
                                    mainActivity!!.userLocalData?.isPlayLock = false
                                    playPause()
                                } else {
                                    // When the server reports a lock, the spinner is hidden before
                                    // the limit pop-up is shown, and nothing is played.
                                    progressBarAudioVisibility(false)
                                    mainActivity!!.gaLogEvent("limit_play_audio",imam,"$noHadits","","")
                                    popUpLimit(jsonResult)
                                }
                            } catch (e: Exception) {
                                mainActivity!!.ErrorLog("trackdplaylock","error ${e.message}")
                                progressBarAudioVisibility(false)
                                mainActivity!!.ErrorLog("trackdemail", "Gagal membaca data JSON: ${e.message}")
                            }
                        }

                        override fun error(message: String?) {
                            super.error(message)
                            // A null error message leaves the spinner as it is, because the
                            // spinner is only hidden inside this block.
                            message?.let {
                                progressBarAudioVisibility(false)
                                // Errors that mention the backend host are replaced by a generic
                                // connection message instead of the raw text.
                                if (it.contains("backend.example")) {
                                    mainActivity!!.showToast("error koneksi")
                                    return
                                }
                                mainActivity!!.showToast(it)
                            }
                        }

                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun checkAudio() {
        try {
            // The request runs on the IO dispatcher in a new scope that is not tied to the
            // fragment's lifecycle; requireContext() throws if the fragment has been detached by
            // the time it runs.
            CoroutineScope(Dispatchers.IO).launch {
                val remoteRepository = RemoteRepository(
                    requireContext(),
                    ApiClient.getClient(requireContext()).create(ApiInterface::class.java)
                )
                remoteRepository.getHaditsAudio(
                    "",
                    imam ?: "",
                    noHadits.toString(),
                    callback = CheckAudioCallback(this@FragmentKitab)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
