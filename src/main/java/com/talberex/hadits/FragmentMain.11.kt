package com.talberex.hadits

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Random
import org.json.JSONObject

class FragmentMain : Fragment() {

    var mainActivity: MainActivity? = null
    private var bgContent: IntArray = IntArray(31)
    private var mCariHadits: TextInputEditText? = null
    private var email: String = ""
    private var mContainer: LinearLayout? = null

    private fun popupShare(
        userImam: String, dataHaditsPilihan: JSONObject?,
        isBackgroundPng: Boolean
    ) {
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.share_text_to_image_arbain)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
        // optString returns "" for a missing key, so a missing imam or number leaves an empty path
        // segment, and a null object puts "null" in the link.
        val shareLink =
            "https://share.example/" + dataHaditsPilihan?.optString("imam") + "/" + dataHaditsPilihan?.optString(
                "no_hadits"
            )

        // For these two imams the content is used as is; for the rest, each "- http" becomes a
        // blank line before the link.
        val content: String =
            if (dataHaditsPilihan?.optString("imam") == "Ad-Daruquthni" || dataHaditsPilihan?.optString(
                    "imam"
                ) == "Al Hujjah"
            ) {
                dataHaditsPilihan.optString(
                    "contents"
                )
            } else {
                // With a null dataHaditsPilihan this yields the string "null" through toString()
                // rather than failing.
                dataHaditsPilihan?.optString("contents")?.replace("- http", "\n\nhttp").toString()
            }

        val lHeaderNo = dialog.findViewById<View>(R.id.lHeaderNo) as TextView
        val lHeader = dialog.findViewById<View>(R.id.lHeader) as TextView
        val tvContent = dialog.findViewById<View>(R.id.tvContent) as TextView
        val tvLink = dialog.findViewById<View>(R.id.tvLink) as TextView
        lHeader.text = userImam
        val no = "HADITS KE-" + dataHaditsPilihan?.optString("no")
        lHeaderNo.text = no
        // Everything from the first "(HR." onward is cut off; if the marker is absent, the whole
        // content is kept.
        tvContent.text = content.substringBefore("(HR.")
        tvLink.text = shareLink
        val container = dialog.findViewById<View>(R.id.container) as LinearLayout

        // The 500 ms delay gives the dialog time to lay out so the container has a size before it
        // is drawn to an image; the dialog is dismissed only after the share call returns.
        Handler(Looper.getMainLooper()).postDelayed({

            if (isBackgroundPng) {
                val imam = dataHaditsPilihan?.optString("imam") ?: ""
                val noHadits = dataHaditsPilihan?.optString("no_hadits") ?: ""
                shareWa(userImam, shareLink, imam, noHadits, container)
            } else {
                mainActivity!!.shareView(
                    container,
                    dataHaditsPilihan?.optString("imam"),
                    dataHaditsPilihan?.optString("no_hadits"),
                    "arbain",
                    email,
                    userImam
                )
            }


            dialog.dismiss()

        }, 500)


    }


    override fun onPause() {
        super.onPause()
        mainActivity!!.ErrorLog("trackdadhetopnav", "tidk")
    }

    fun navigationArbain(vail: Int, totalData: Int) {
        // A vail above totalData or below zero matches no branch, so the buttons keep their
        // previous look.
        if (vail == totalData) {
            mNext.setBackgroundResource(R.drawable.circle_non_active)
            Glide.with(requireContext()).load(R.drawable.icon_24_chevron_non_active_next).into(imgNext)
        } else if (vail < totalData) {
            mNext.setBackgroundResource(R.drawable.circle_active)
            Glide.with(requireContext()).load(R.drawable.icon_24_chevron_active_next).into(imgNext)
        }

        if (vail == 0) {
            mBack.setBackgroundResource(R.drawable.circle_non_active)
            Glide.with(requireContext()).load(R.drawable.icon_24_chevron_non_active_back).into(imgBack)
        } else if (vail > 0) {
            mBack.setBackgroundResource(R.drawable.circle_active)
            Glide.with(requireContext()).load(R.drawable.icon_24_chevron_active_back).into(imgBack)
        }
    }

    fun getGradient(): Int {
        val arrGradient = intArrayOf(
            R.drawable.gradient1, R.drawable.gradient2, R.drawable.gradient3,
            R.drawable.gradient4, R.drawable.gradient5, R.drawable.gradient6,
            R.drawable.gradient7, R.drawable.gradient8, R.drawable.gradient9,
            R.drawable.gradient10, R.drawable.gradient11, R.drawable.gradient12
        )
        // nextInt(12) gives 0..11, matching the twelve entries; adding a gradient means raising
        // this bound too.
        return arrGradient[Random().nextInt(12)]
    }

    /**
     * The pattern is parsed in the device's default time zone; any text that does not parse falls
     * back to the current time, so its "time ago" reads as now.
     */
    fun toDate(date: String): Date {
        val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var parsedDate: Date
        try {
            parsedDate = formatter.parse(date)
            val millis = parsedDate.time
        } catch (e: ParseException) {
            e.printStackTrace()
            parsedDate = Date()
        }
        return parsedDate
    }

    fun addHaditsPilihan(item: JSONObject, i: Int) {

        val inflater =
            (mainActivity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        val viewHadits =
            inflater.inflate(R.layout.new_list_hadis, null)
        val mConstraintHadits: LinearLayout = viewHadits.findViewById(R.id.layoutlisthadis)
        val mConstraintImamHadits: LinearLayout = viewHadits.findViewById(R.id.layoutimamlisthadis)
        val mCardHadits: CardView = viewHadits.findViewById(R.id.cardhadis)
        val mTgl: TextView = viewHadits.findViewById(R.id.mTgl)
        val mCardContainer: FrameLayout = viewHadits.findViewById(R.id.mCardContainer)
        val mJudul: TextView = viewHadits.findViewById(R.id.mJudul)
        val mImam: TextView = viewHadits.findViewById(R.id.mImam)
        mainActivity!!.ErrorLog("Hadits", item.toString())
        mJudul.text = item.optString("judul")
        // getBuku may return null for an unknown imam, and the !! below then throws.
        val buku = mainActivity!!.getBuku(item.optString("imam"))
        "${getString(R.string.HR)}. ${buku!!.judul} ${item.optString("no_hadits")}".also {
            mImam.text =
                it
        }
        ceknamebuk(buku.judul.toString(), mImam)

        val calendar = Calendar.getInstance()
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dateObj = calendar.time
        mainActivity!!.ErrorLog("inijam", dateFormat.format(dateObj))

        // optString never returns null, so both let blocks always run; an empty or missing
        // tgl_kirim ends as the current time.
        mTgl.text = item.optString("tgl_kirim")?.let { toDate(it) }
            ?.let { mainActivity!!.getTimeAgo(it) }

        var gradientRandom = getGradient()

        // keep drawing until the gradient differs from the previous item's
        if (i > 0) {
            // The redraw loop has no bound, but with 12 gradients and one value to avoid it ends
            // quickly; bgContent holds 31 slots, so i must stay in 0..30 or this write throws.
            val temp: Int = bgContent[i - 1]
            while (temp == gradientRandom) {
                gradientRandom = getGradient()
            }
        }
        bgContent[i] = gradientRandom

        mConstraintHadits.setPadding(0, 0, 0, convertdptopx(24))

        mConstraintHadits.setOnClickListener { view: View ->
            val isEmptyHStat = item.optString("audiojudul").isNullOrEmpty()
            mainActivity!!.ErrorLog("audiojudul", "ada tidak ${!isEmptyHStat}")

            mainActivity!!.showInfo(
                item.optString("judul"), item.optString("content"),
                item.optString("imam"), item.optString("no_hadits"), "hadits pilihan"
            )
        }


        mCardHadits.visibility = View.GONE


        // Only the first five items (i 0..4) are shown; later calls still run a gradient draw and
        // fill bgContent but their view is dropped.
        if (i < 5) {

            mContainer?.addView(viewHadits)
        }

    }

    fun hideKeyboard() {
        val imm = mainActivity!!
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mCariHadits!!.windowToken, 0)
    }

    fun getLocalBitmapViewUri(view: View): Uri? {
        var bmpUri: Uri? = null
        var outputStream: FileOutputStream? = null // ...sementara file image disimpan secara local terlebih dahulu..
        val context = mainActivity!!.applicationContext
        val bitmap = mainActivity!!.getBitmapFromView(view)
        try {
            // The timestamp keeps each share image under its own name, so earlier files are not
            // overwritten.
            val file = File(
                mainActivity!!.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "share_hadits_" + System.currentTimeMillis() + ".jpg"
            )
            file.getParentFile().mkdirs()
            outputStream = FileOutputStream(file)
            // JPEG at quality 90; the stream is closed only on success, so a failed compress
            // leaves it open.
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
            outputStream.close()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // >= 24
                bmpUri = FileProvider.getUriForFile(
                    context, context.applicationContext.packageName + ".com.talberex.hadits.provider",
                    file
                )
            } else {
                bmpUri = Uri.fromFile(file)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            mainActivity!!.showToast(e.message)
            mainActivity!!.runOnUiThread(Runnable {
                if (mainActivity!!.isFinishing) {
                    val runnable = Runnable {
                        mainActivity!!.showMessage(getString(
                            R.string.app_name_v2), "Failed Bitmap." + e.message
                        )
                    }
                }
            })
        }
        return bmpUri
    }

}
