/*
 * An abstract receiver whose one method gets the whole playlist header object. Implementers that
 * touch views must not assume the main thread.
 */
package com.talberex.hadits

import org.json.JSONObject

/**
 * Receives the playlist header from MainActivity.getPlaylistHeader: title, desc, the two list
 * pictures and the "list" of playlists. It is called on the thread the answer arrives on.
 */
abstract class CallbackPlaylist {
    abstract fun success(data: JSONObject)
}
