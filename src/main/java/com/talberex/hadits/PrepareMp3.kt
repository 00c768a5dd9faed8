/*
 * Parses cdn into a Uri, sets it as the activity's media player data source and starts
 * asynchronous preparation.
 */
package com.talberex.hadits

import android.net.Uri

internal fun FragmentKitab.prepareMp3(cdn: String,) {
    val uri: Uri = Uri.parse(cdn)
    mainActivity!!.ErrorLog("trackduricdn", "uri $uri cdn $cdn")
    mainActivity?.mediaPlayer?.let { player ->
        player.setDataSource(mainActivity!!.applicationContext, uri)
        player.prepareAsync()
    }
}
