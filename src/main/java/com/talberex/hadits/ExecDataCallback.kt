/*
 * Success does nothing. Error runs base handling and then logs the message under the Hadits tag.
 */
package com.talberex.hadits

import android.util.Log

class ExecDataCallback : SQLiteCallback() {
    override fun success() {
    }

    override fun error(message: String) {
        super.error(message)
        Log.d("Hadits", "items error => $message")
    }
}
