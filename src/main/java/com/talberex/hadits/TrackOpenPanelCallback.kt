/*
 * Keeps the base success and error handling and adds a debug log line tagged "trackopenpanel" for
 * each.
 */
package com.talberex.hadits

import android.util.Log

class TrackOpenPanelCallback: CallbackContext() {

    override fun success(result: String?) {
        super.success(result)

        Log.d("trackopenpanel", "berhasil 2 $result")

    }

    override fun error(result: String?) {
        super.error(result)

        Log.d("trackopenpanel", "gagal 2 $result")

    }
}
