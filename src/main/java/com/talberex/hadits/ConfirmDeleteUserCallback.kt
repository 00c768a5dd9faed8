/*
 * Handles a JSON reply delivered through CallbackContext and, for one specific answer, asks
 * FragmentAccount to delete the user. success unwraps the reply, reads its "respone" value, and
 * either calls fragment.deleteUser with a DeleteUserRetryCallback that shares this progress bar
 * and dialog, or hides the progress bar and shows a toast.
 */
package com.talberex.hadits

import android.app.Dialog
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import kotlin.jvm.internal.Ref

import org.json.JSONObject

class ConfirmDeleteUserCallback(
    private val fragment: FragmentAccount,
    private val typeDelete: Ref.ObjectRef<*>,
    private val progressBar: ProgressBar,
    private val dialog: Dialog
) : CallbackContext() {
    override fun success(responeUndoObj: JSONObject?) {
        super.success(responeUndoObj)
        val jsonObject = JSONObject(responeUndoObj.toString())
        // The "result" value is a string that is parsed again as its own JSONObject; a missing key
        // or non-JSON text makes getString or the constructor throw.
        val resultUndoObject = JSONObject(jsonObject.getString("result"))

        val respone = resultUndoObject.getString("respone")
        fragment.mainActivity!!.ErrorLog("trackdresponseundo", "ini $respone")

        if (respone == "account not will deleted") {
            // typeDelete.element is read now, not at construction, and must be a String or the
            // cast throws; the retry callback dismisses the dialog only on "success".
            fragment.deleteUser(typeDelete.element as String, DeleteUserRetryCallback(progressBar, dialog, fragment))
        } else {
            progressBar.visibility = View.GONE
            Toast.makeText(fragment.requireContext(), "Gagal Menghapus Akun", Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun error(errorMessage: String?) {
        super.error(errorMessage)
        fragment.mainActivity!!.ErrorLog("trackdresponseundo", "ini error $errorMessage")
        // The progress bar is hidden on error; the dialog stays open so the user can retry.
        progressBar.visibility = View.GONE
        Toast.makeText(fragment.requireContext(), "Gagal Menghapus Akun", Toast.LENGTH_SHORT)
            .show()
    }
}
