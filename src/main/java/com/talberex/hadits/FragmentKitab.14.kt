package com.talberex.hadits

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.AsyncTask
import android.provider.Settings
import android.text.Spannable
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class FragmentKitab : Fragment(), Serializable, OnActionItemClickListener {
    /** The main activity */

    private var mainActivity: MainActivity? = null

    private var noHadits = 0

    var popupWindow: SelectionPopupWindow? = null
    var email = ""


    fun insertCopyUser(textToShare: String, imam: String, nohdt: String, isShare: Boolean) {

        try {
            var plan = ""
            // A monthly or yearly pro bundle sends the plan "all"; anyone else sends isPro() as
            // text, so the server sees "true" or "false".
            if (mainActivity!!.userLocalData?.purchaseProduct == "com.talberex.hadits.bundle.pro.monthly" || mainActivity!!.userLocalData?.purchaseProduct == "com.talberex.hadits.bundle.pro.yearly")
                plan = "all"
            else
                plan = mainActivity!!.isPro().toString()

            val deviceId: String =
                Settings.Secure.getString(mainActivity!!.contentResolver, Settings.Secure.ANDROID_ID)
            // Order matters to the endpoint: email, then device id, then plan.
            val listEmail = JSONArray()
            listEmail.put(email)
            listEmail.put(deviceId)
            listEmail.put(plan)

            // Unlocked users copy or share directly; otherwise ask the server first
            if (mainActivity!!.userLocalData?.isLock == false) {
                if (!isShare) {
                    val clipboard = mainActivity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("hadits", textToShare)
                    clipboard.setPrimaryClip(clip)
                    popupWindow!!.hide()
                    mainActivity!!.showToast(getString(R.string.copy_berhasil))
                } else {
                    val buku = mainActivity!!.getBuku(imam)
                    // Here the share uses the fragment's noHadits field, not the nohdt argument,
                    // while the monitor call below records nohdt.
                    popupWindow!!.share(textToShare + " (" + getString(R.string.HR) + ". " + buku!!.judul + ": " + noHadits + ") - https://share.example/" + imam + "/" + noHadits)
                    mainActivity!!.insertShare(imam,noHadits.toString(), email, "text", "https://share.example/" + imam + "/" +  noHadits, "random","")
                }

                mainActivity!!.insertMonitorCopy(email,
                    imam,
                    nohdt,
                    textToShare.length.toString(),
                    mainActivity!!.isPro().toString())

                // Runs after every direct copy or share so the lock state can be re-evaluated from
                // the updated count.
                mainActivity!!.checkCopyLock()
            } else {
                // Locked users wait for the server's answer; the copy or share only runs if the
                // response's "result" string parses to an object whose "lock_user" is false.
                mainActivity!!.serversearchRequest!!.CallDataInBackground(listEmail,
                    "/ApiCeklockcopyuser",
                    object : CallbackContext() {
                        override fun success(`object`: JSONObject?) {
                            super.success(`object`)
                            try {

                                // A missing result makes this parse an empty string, which throws
                                // and falls through to the catch that logs the read error.
                                val tampil = JSONObject(`object`?.getString("result") ?: "")
                                val ceklock: Boolean = tampil.getBoolean("lock_user")

                                getMainActivity()!!.ErrorLog("trackdcopyuser", "apa " + `object`)
                                if (ceklock == false) {
                                    // A false lock_user clears the local lock, so later copies in
                                    // this session take the direct branch above without asking the
                                    // server.
                                    getMainActivity()!!.userLocalData?.isLock = false
                                    getMainActivity()!!.insertMonitorCopy(email,
                                        imam,
                                        nohdt,
                                        textToShare.length.toString(),
                                        getMainActivity()!!.isPro().toString())
                                    getMainActivity()!!.checkCopyLock()
                                    if (!isShare) {
                                        val clipboard =
                                            getMainActivity()!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                        val clip =
                                            ClipData.newPlainText("hadits", textToShare)
                                        clipboard.setPrimaryClip(clip)
                                        popupWindow!!.hide()
                                        getMainActivity()!!.showToast(getString(R.string.copy_berhasil))
                                    } else {
                                        val buku = getMainActivity()!!.getBuku(imam)
                                        // The shared text reads as the quote, then the HR label,
                                        // the book title and the number in brackets, then the link
                                        // built from imam and number, such as "/<imam>/12".
                                        popupWindow!!.share(textToShare + " (" + getString(R.string.HR) + ". " + buku!!.judul + ": " + getNoHadits() + ") - https://share.example/" + imam + "/" + getNoHadits())
                                        getMainActivity()!!.insertShare(imam,
                                            getNoHadits().toString(),
                                            email,
                                            "text",
                                            "https://share.example/" + imam + "/" + getNoHadits(),"random","")
                                    }
                                } else {
                                    // A locked user gets neither a clipboard entry nor a share;
                                    // the limit event is logged and the popup gets the full server
                                    // object.
                                    getMainActivity()!!.gaLogEvent("limit_copy_text", imam, "" + getNoHadits(),"","")
                                    popUpLimit(tampil)
                                }
                            } catch (e: Exception) {
                                getMainActivity()!!.ErrorLog("trackdemail", "Gagal membaca data JSON: " + e.message)
                            }
                        }

                        override fun error(message: String?) {
                            super.error(message)
                            // A null message shows nothing; a message naming the backend host is
                            // replaced by a generic connection toast.
                            if (message != null) {
                                if (message.contains("backend.example")) {
                                    getMainActivity()!!.showToast("error koneksi")
                                } else {
                                    getMainActivity()!!.showToast(message)
                                }
                            }
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearHighlight(textView: TextView) {
        val text = textView.text
        // Plain, non-spannable text carries no spans, so there is nothing to clear.
        if (text !is Spannable) return

        val spans = text.getSpans(
            0, text.length,
            TouchableSpan::class.java
        )

        for (span in spans) {
            text.removeSpan(span)
        }

        // All foreground colour spans are dropped, not just the ones tied to touchable spans, so
        // any other colouring in the text is lost as well.
        val colorSpans = text.getSpans(
            0,
            text.length,
            ForegroundColorSpan::class.java
        )

        for (span in colorSpans) {
            text.removeSpan(span)
        }

        // Removing spans does not always repaint by itself, so the view is redrawn explicitly.
        textView.invalidate()
    }

    inner class loadAdapter(private var cb: CallbackContext?) :
        AsyncTask<String, Void, JSONObject>() {
        private val query = ""
        /**
         * Only params[0] is used as the SQL; it runs with no bound arguments.
         */
        override fun doInBackground(vararg params: String): JSONObject {
            val args = JSONArray()
            var result = JSONObject()
            // On any failure an empty JSONObject is returned instead of null, so onPostExecute
            // always gets a value.
            try {
                result = getMainActivity()!!.database!!.executeSQL(params[0], args)!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        override fun onPostExecute(result: JSONObject) {
            if (cb != null) {
                cb!!.success(result)
            }
            super.onPostExecute(result)
        }


    }

    abstract inner class MyClickableSpan : ClickableSpan() {
        abstract fun onLongClick(widget: View)
    }

    abstract inner class TouchableSpan
        (
        private val mNormalTextColor: Int,
        private val mPressedTextColor: Int,
        private val mPressedBackgroundColor: Int
    ) : ClickableSpan() {

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.linkColor = mNormalTextColor
            ds.color = mNormalTextColor
            // The pressed background colour is applied on every draw, not only while pressed;
            // mPressedTextColor is never read here.
            ds.bgColor =
                mPressedBackgroundColor
            ds.isUnderlineText = false
        }
    }

    companion object
}
