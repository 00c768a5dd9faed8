package com.talberex.hadits

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import java.io.IOException
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask

class FragmentKitab() : Fragment(), Serializable, OnActionItemClickListener{
    private  var imam:String?=null
    private  var mPlayPause:ImageView?=null
    private  var mSeekBar:ProgressBar?=null
    companion object{
        internal lateinit var TAG:String
        private const val MAX_MATAN = 3
    }


    private var mainActivity: MainActivity ?=null
     var email : String= ""
    private     var noHadits:Int= 0
     var audio : String= ""
    private   var isAlreadyPlay :Boolean   = false
    private   var  audioReady = false

    /**
     * Builds the styled translation text: applies the free-tier limits on read mode and matan-only
     * mode, optionally keeps only matan sentences, splits into paragraphs, colours quoted text and
     * resolves bracketed parts through cariSanad.
     */
    fun beautifyTextTerjemah(ctn:String, findValue:Boolean, matanOnly:Boolean): Spanned {
        var temph = ""
        try {

            var terjemah = ctn
            mainActivity!!.ErrorLog("trackdadheterjemah", terjemah)
            val orangPro = mainActivity!!.isPro
            if (!orangPro) {
                if (mainActivity!!.userLocalData?.getBooleanKeyValue("readMode")!!) {
                    val usageCount =
                        mainActivity!!.userLocalData?.getIntKeyValue("readModeCount")!!
                    // Non-pro users get MAX_MATAN uses of read mode; the count is stored, so with
                    // MAX_MATAN = 3 the fourth call shows the upgrade prompt and switches the mode
                    // off.
                    if (usageCount < MAX_MATAN) {
                        val c = usageCount + 1
                        mainActivity!!.userLocalData?.storeKeyValue("readModeCount", c)

                    } else {
                        val title = getString(R.string.mn_reading)
                        val msg = getString(R.string.mn_reading_pro)
                        confirmreadMode(title, msg, object : CallbackContext() {
                            override fun success() {
                                getMainActivity()!!.setActivePage("propurchase")
                            }

                        })
                        // Switching the flag off here makes the read-mode check below skip
                        // paragraph splitting for this call too.
                        mainActivity!!.userLocalData?.storeKeyValue("readMode", false)
                    }
                }

                if (mainActivity!!.userLocalData?.getBooleanKeyValue("onlyMatan")!!) {
                    val usageCount =
                        mainActivity!!.userLocalData?.getIntKeyValue("onlyMatanCount")!!
                    if (usageCount < MAX_MATAN) {
                        val c = usageCount + 1
                        mainActivity!!.userLocalData?.storeKeyValue("onlyMatanCount", c)

                    } else {
                        val title = getString(R.string.mn_reading)
                        val msg = getString(R.string.mn_matan_pro)
                        confirmreadMode(title, msg, object : CallbackContext() {
                            override fun success() {
                                getMainActivity()!!.setActivePage("propurchase")
                            }

                        })
                        mainActivity!!.userLocalData?.storeKeyValue("onlyMatan", false)
                    }
                }

            }

            // Read again after the limit check, so a mode just switched off for a non-pro user is
            // not applied.
            if (mainActivity!!.userLocalData?.getBooleanKeyValue("onlyMatan")!!) {
                try {
                    var findHadits =  Regex(".([^\\[])+(?=[\".]).").findAll(terjemah, 0)
                    var newContent=""
                    for(matchResult in findHadits){
                        val foundValue = matchResult.value
                        val pertama = matchResult.range
                        Log.d(TAG, "REGEX matanOnly =>  "+foundValue+":"+pertama)
                        // The range is inclusive, so last+1 is needed to keep the final character
                        // of each match.
                        newContent+=terjemah.substring(pertama.first,pertama.last+1)
                        Log.d(TAG, "REGEX matanOnly =>  "+foundValue+":"+pertama+"=> "+newContent)
                    }
                     // The prefix follows findValue: "Narrated " when it is true, "Dari "
                     // otherwise.
                     val from =  if(findValue) { "Narrated "} else { "Dari "}
                     terjemah = from+newContent
                }catch (mex:Exception){
                    Toast.makeText(requireContext(),"Gagal memuat hanya matan.${mex.message}",Toast.LENGTH_SHORT)
                }

            }

            if (mainActivity!!.userLocalData?.getBooleanKeyValue("readMode")!!) {
                try {

                    // breaks the text into paragraphs after quotes and sentence ends
                    val pengapit = Regex("(?<=\\s)([\\\"']).*?[.!,?]\\1[\\\"]?\\s*|(?<=[.?!])\\s*(?![\\\"'?!.])")

                    var temptext = ""
                    var lastSeen = 0
                    val findHadits =  pengapit.findAll(terjemah, 0)
                    for(matchResult in findHadits){
                        val foundValue =matchResult.value
                        val pertama = matchResult.range
                        Log.d(TAG, "REGEX ReadMode =>  "+foundValue+":"+pertama)
                        // Each slice runs from the end of the previous match through the end of
                        // this one, so no text between matches is lost; lastSeen moves past the
                        // match for the next slice.
                        temptext+=terjemah.substring(lastSeen,pertama.last+1)+"<br><br>"
                        lastSeen = pertama.last+1
                    }
                    if(temptext.isNotEmpty()){
                        // When text remains after the last match it is appended unbroken, since no
                        // break follows it.
                        if(lastSeen<terjemah.length && lastSeen !=0){
                            terjemah = terjemah.substring(lastSeen,terjemah.length)
                            terjemah = temptext+terjemah
                        }else{
                            if(lastSeen<terjemah.length){
                                terjemah = temptext
                            }else{
                                // When the last match reaches the end of the text, the trailing
                                // break would leave empty space, so four characters are dropped
                                // from the end; this removes only the closing "<br>" and leaves
                                // the first "<br>" of the pair.
                                temptext = temptext.substring(0,temptext.length-4)
                                terjemah = temptext
                            }
                        }
                    }


                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "Gagal generate mode baca", Toast.LENGTH_SHORT)
                }

            }

            val lenAmil = terjemah.length
            var augustus = false
            var lastIndex = 0

            // Walks the text once, wrapping each span from an opening double quote to its closing
            // quote, quotes included, in a dark font tag; text inside a quote is only added when
            // the span closes, so it is never written twice.
            for (i in 0 until lenAmil) {


                val ekor: String = terjemah[i].toString()
                if(ekor == "\"" && !augustus){

                    lastIndex = i
                    augustus = true
                }else if(ekor == "\"" && augustus){

                    val mtnName = terjemah.substring(lastIndex,i+1)

                    temph += "<font color='#212121'>${mtnName}</font>"// colour quoted text dark grey
                    augustus = false
                }else if(!augustus){
                    temph += terjemah[i]
                }
            }

            // An opening quote with no closing partner would otherwise drop the rest of the text,
            // so the open span is flushed to the end.
            if(augustus){
                val mtnName = terjemah.substring(lastIndex,terjemah.length)
                temph += "<font color='#212121'>${mtnName}</font>"// colour quoted text dark grey
            }
            mainActivity!!.ErrorLog("trackdinisnd", temph)
            mainActivity!!.ErrorLog("trackdinisnd", "pertama ${terjemah.indexesOf("patung-patung").toString()}")



            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // cariSanad is called until no "[" remains before a "]", so it must remove or
                // change at least one bracket pair per call or this loop never ends.
                while(temph.indexOf("[")>=0 && temph.indexOf("]")>0){
                    temph = cariSanad(temph, matanOnly)
                }
                return Html.fromHtml(temph, Html.FROM_HTML_MODE_LEGACY)
            } else {
                // On older releases the whole text is wrapped in a grey font first, and the result
                // falls through to the deprecated fromHtml call below.
                temph = "<font color='#727272'>${temph}</font>"
                while(temph.indexOf("[")>=0 && temph.indexOf("]")>0){
                    temph = cariSanad(temph, matanOnly)
                }
            }


        } catch (ex: Exception) {
            mainActivity!!.ErrorLog(
                "trackdadheterjemah", "error ${ex.message} ${ex.printStackTrace()} startto ${ex.stackTraceToString()}"
            )
            ex.printStackTrace()
        }
        // Also reached after any exception, returning whatever part of temph was built before the
        // failure.
        @Suppress("DEPRECATION")
        val result = Html.fromHtml(temph)
        return result
    }

    private fun playPause() {
        // A first play and a change of track both start the new audio, record the play and check
        // the play lock; audioReady is cleared so the start runs only once per prepared audio.
        if(isAlreadyPlay){
            mainActivity!!.ErrorLog("trackdplaylock","ini ada")
            audioReady = false
            mainActivity!!.setPlayingAudio(audio)
            mainActivity!!.insertMonitorPlay(email,imam?:"",noHadits.toString(),mainActivity!!.bahasa,"baca kitab",mainActivity!!.isPro.toString())
            mainActivity!!.checkPlayLock()
            mainActivity?.logger("c_play_audio_hadits","click")
        }else if(audioReady) {
            if (mainActivity!!.playingAudio != audio) {
                mainActivity!!.ErrorLog("trackdplaylock","ini ada")
                audioReady = false
                isAlreadyPlay = true
                mainActivity!!.setPlayingAudio(audio)
                mainActivity!!.insertMonitorPlay(email,imam?:"",noHadits.toString(),mainActivity!!.bahasa,"baca kitab",mainActivity!!.isPro.toString())
                mainActivity!!.checkPlayLock()
                mainActivity?.logger("c_play_audio_hadits","click")

            }
        }

        miniplyervisibility(true)
        // Toggles the shared player and swaps the button icon to match; progress polling starts
        // only when playback starts.
        if(mainActivity!!.mediaPlayer!!.isPlaying) {

            mainActivity!!.mediaPlayer!!.pause()
            Glide.with(requireContext()).load(R.drawable.icon_24_play_white).into(mPlayPause!!)
        }
        else {

            mainActivity!!.mediaPlayer!!.start()
            Glide.with(requireContext()).load(R.drawable.icon_24_pause_white).into(mPlayPause!!)
            checkAudioPlaying()
        }
    }
    private fun checkAudioPlaying(){

        // Replaces the activity's timer with a new one; the old timer is not cancelled here.
        mainActivity!!.timerTask = Timer()
        // The first poll runs after one second and then every 2 ms, and each poll posts a UI
        // update.
        mainActivity!!.timerTask.schedule(

            object:TimerTask() {

                override fun run() {


                    try{
                        // The player is read from the timer thread, so a duration check keeps zero
                        // or unknown length out of the progress bar.
                        if(getMainActivity()!!.mediaPlayer != null && getMainActivity()!!.mediaPlayer!!.isPlaying && getMainActivity()!!.mediaPlayer!!.duration>0){

                            sendMsgToUI(getMainActivity()!!.mediaPlayer!!.currentPosition, getMainActivity()!!.mediaPlayer!!.duration)
                        }

                    }catch(ex:IllegalArgumentException ){
                        getMainActivity()!!.ErrorLog("SEEK","Playing showMiniPlayer thread illegal Arg ${ex.message}" )
                        ex.printStackTrace()

                    }catch(ex:SecurityException ){
                        getMainActivity()!!.ErrorLog("SEEK","Playing showMiniPlayer thread Security${ex.message}" )
                        ex.printStackTrace()
                    }catch(exs:IllegalStateException ){
                        getMainActivity()!!.ErrorLog("SEEK","Playing showMiniPlayer thread illegalState${exs.message}" )
                        exs.printStackTrace()
                    }catch(exio:IOException ){

                        getMainActivity()!!.ErrorLog("SEEK","Playing showMiniPlayer thread IOEx${exio.message}" )
                        exio.printStackTrace()
                    }
                }
            },
            1000, 2
        )

    }

    private fun sendMsgToUI(mainbil:Int,maxbile:Int){
        // View changes must run on the main thread, while this is called from the timer thread.
        mainActivity!!.runOnUiThread {

            if (   mainActivity!!.mediaPlayer!!.isPlaying){
                Glide.with(mainActivity!!.applicationContext).load(R.drawable.icon_24_pause_white).into(mPlayPause!!)
            }else{
                Glide.with(mainActivity!!.applicationContext).load(R.drawable.icon_24_play_white).into(mPlayPause!!)
            }
            mSeekBar!!.max = maxbile
            mSeekBar!!.progress = mainbil

        }
    }

}
