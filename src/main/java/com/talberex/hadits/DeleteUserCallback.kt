/*
 * Turns the JSON reply of a delete request into a plain "success" or "error" string for the
 * wrapped callback, and updates FragmentAccount to match. The nested "result" JSON text is parsed
 * for "respone": "account will deleted" calls checkStatusDelete, "account has been deleted" signs
 * out and calls visibilityViewHapusAkun(false), and anything else reports "error".
 */
package com.talberex.hadits

import android.util.Log
import android.widget.Toast

import org.json.JSONObject

class DeleteUserCallback(
    private val callback: CallbackContext,
    private val fragment: FragmentAccount
) : CallbackContext() {
    override fun success(message: JSONObject?) {
        super.success(message)
        Log.d("trackdhapusakun", "message $message")
        val jsonObject = JSONObject(message.toString())
        val resultUndo = jsonObject.getString("result")
        val resultUndoObject = JSONObject(resultUndo)
        val respone = resultUndoObject.getString("respone")
        if (respone == "account will deleted") {
            callback.success("success")
            // Toasts are guarded by isAdded because requireContext throws once the fragment is
            // detached.
            if (fragment.isAdded) Toast.makeText(
                fragment.requireContext(),
                "Berhasil mengajukan penghapusan akun",
                Toast.LENGTH_SHORT
            ).show()
            fragment.checkStatusDelete()
        } else if (respone == "account has been deleted") {
            if (fragment.isAdded) Toast.makeText(fragment.requireContext(), "Berhasil hapus akun", Toast.LENGTH_SHORT)
                .show()
            callback.success("success")
            fragment.signout()
            fragment.visibilityViewHapusAkun(false)
        } else {
            callback.success("error")
        }
    }

    override fun error(errorMessage: String?) {
        super.error(errorMessage)
        // Failures also go through callback.success, with "error", so the wrapped callback only
        // needs to handle success.
        callback.success("error")
    }
}
