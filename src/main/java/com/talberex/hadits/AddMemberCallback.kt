/*
 * Turns the server's result string for an add-member request into success or error on the wrapped
 * callback, and shows an alert for each recognised failure.
 */
package com.talberex.hadits

import org.json.JSONObject

class AddMemberCallback(
    private val callback: CallbackContext,
    private val mainActivity: MainActivity
) : CallbackContext() {

    override fun success(json: JSONObject?) {
        // A null response throws here, outside the try, so the catch below does not handle it.
        requireNotNull(json)
        // A missing result key gives an empty string, which reaches the else branch and is passed
        // on as success.
        val result = json.optString("result")
        try {
            when (result) {
                "success" -> callback.success(result)
                "Member belum terdaftar." -> {
                    mainActivity.showAlert(
                        mainActivity.getString(R.string.member_error_title),
                        mainActivity.getString(R.string.member_error1)
                    )
                    callback.error(result)
                }
                "gagal insert member" -> {
                    mainActivity.showAlert(
                        mainActivity.getString(R.string.member_error_title),
                        mainActivity.getString(R.string.info_email)
                    )
                    callback.error(result)
                }
                "Member sudah penuh" -> {
                    mainActivity.showAlert(
                        mainActivity.getString(R.string.member_limit_title),
                        mainActivity.getString(R.string.member_limit_info)
                    )
                    callback.error(result)
                }
                else -> {
                    callback.success(result)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun error(s: String?) {
        super.error(s)
    }
}
