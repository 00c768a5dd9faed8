/*
 * Plays a hadith's recitation audio when the audio lookup returns a usable response. The success
 * handler requires an Indonesian path, then picks a path on an IO coroutine according to the
 * activity's language setting. It passes one URL, built from a fixed prefix, to both playmp3 and
 * setAudio.
 */
package com.talberex.hadits

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.talberex.hadits.api.response.GetHaditsAudioResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CheckAudioHaditsCallback(
    private val mainActivity: MainActivity,
    private val title: String,
    private val lnrAudio: LinearLayout,
    private val mReply: ImageView,
    private val mForward: ImageView,
    private val sheetView: View,
    private val from: String
) : CallbackContext() {

    override fun success(result: Any?) {
        super.success(result)
        if (result != null) {
            // Any non-null result of another type throws ClassCastException here.
            val getHaditsAudioResponse = result as GetHaditsAudioResponse

            // The Indonesian path is the fallback for every language, so nothing plays unless it
            // is present and non-empty. A null audiohadits throws.
            if (getHaditsAudioResponse.audiohadits!!.audioBacaIndonesia != null && getHaditsAudioResponse.audiohadits!!.audioBacaIndonesia!!.length != 0) {

                CoroutineScope(Dispatchers.IO).launch {
                    // "id" picks Indonesian and "arb" picks Arabic; every other language falls
                    // back to English. A null path falls back to Indonesian.
                    val audioPath: String = when (mainActivity.bahasa) {
                        "id" -> {
                            getHaditsAudioResponse.audiohadits!!.audioBacaIndonesia!!
                        }
                        "arb" -> {
                            getHaditsAudioResponse.audiohadits!!.audioBacaArab ?: getHaditsAudioResponse.audiohadits!!.audioBacaIndonesia!!
                        }
                        else -> {
                            getHaditsAudioResponse.audiohadits!!.audioBacaEnglish ?: getHaditsAudioResponse.audiohadits!!.audioBacaIndonesia!!
                        }
                    }

                    // The path is appended to the prefix with no separator added, so a path that
                    // starts with a slash would produce a double slash.
                    mainActivity.playmp3(
                        "https://cdn.hadits.example/" + audioPath,
                        title,
                        lnrAudio
                    )
                    // setAudio gets the same URL as playmp3, and both calls run on the IO
                    // dispatcher rather than the main thread.
                    mainActivity.setAudio(
                        title,
                        mReply,
                        mForward,
                        sheetView,
                        "https://cdn.hadits.example/" + audioPath,
                        from
                    )

                }
            }


        }
    }

    override fun error(s: String?) {
        super.error(s)
    }

}
