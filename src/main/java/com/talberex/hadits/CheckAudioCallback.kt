/*
 * Receives the audio lookup result for the current hadits. A non-null response picks an audio path
 * by the activity's bahasa, plays it through playmp3, and stores it on the FragmentKitab before
 * setAudio runs. A null response starts a CheckAudioRetryTimer, which calls checkAudio again after
 * 30 seconds. An error hides the audio progress bar and shows a toast.
 */
package com.talberex.hadits

import com.talberex.hadits.api.response.GetHaditsAudioResponse

class CheckAudioCallback(private val kitab: FragmentKitab) : CallbackContext() {
    override fun success(o: Any?) {
        super.success(o)
        if (o != null) {
            // isAudioChecked is set for any non-null response, even one without audio fields.
            kitab.isAudioChecked = true
            val getHaditsAudioResponse = o as GetHaditsAudioResponse
            if (getHaditsAudioResponse.audiohadits != null) {
                // Playback only starts when audioBacaIndonesia is non-empty, so a response
                // carrying only Arabic or English audio plays nothing.
                if (getHaditsAudioResponse.audiohadits.audioBacaIndonesia != null && getHaditsAudioResponse.audiohadits.audioBacaIndonesia.isNotEmpty()) {
                    kitab.mainActivity?.ErrorLog("trackdinilock", "masuk 7")
                    var audioUrl = ""
                    audioUrl = if (kitab.mainActivity!!.bahasa == "id") {
                        getHaditsAudioResponse.audiohadits.audioBacaIndonesia ?: ""
                    } else if (kitab.mainActivity!!.bahasa == "arb") {
                        getHaditsAudioResponse.audiohadits.audioBacaArab ?: ""
                    } else {
                        getHaditsAudioResponse.audiohadits.audioBacaEnglish ?: ""
                    }
                    // An empty path for the chosen language, e.g. bahasa "arb" with no
                    // audioBacaArab, falls back to the Indonesian path.
                    if (audioUrl.isEmpty()) {
                        audioUrl = getHaditsAudioResponse.audiohadits.audioBacaIndonesia ?: ""
                    }
                    // The stored audio value is the bare path, without the base address prefixed
                    // here.
                    kitab.playmp3("https://cdn.audio.example/$audioUrl")
                    kitab.audio = audioUrl
                    kitab.setAudio()
                }
            }
        } else {
            kitab.mainActivity?.ErrorLog("trackdinilock", "masuk 5")
            CheckAudioRetryTimer(kitab).start()
        }
    }

    override fun error(s: String?) {
        super.error(s)
        kitab.mainActivity?.ErrorLog("trackdinilock", "masuk 6")
        kitab.progressBarAudioVisibility(false)
        kitab.mainActivity?.showToast("Audio tidak ditemukan")
    }
}
