/*
 * Shows a grid of greeting-card posters for the category held by MainActivity, and opens a tapped
 * card in a bottom sheet from which it can be opened in the book reader or shared as an image.
 * onCreateView reads login and pro state from MainActivity, then getListGreetingCard fetches the
 * "hadits" array and feeds poster URLs to the grid. A tap routes through showPoster, which loads
 * the image with Glide, records a view after five seconds and wires the open and share buttons.
 * Sharing writes the displayed bitmap to a file through getLocalBitmapUri and starts a chooser
 * with request code 105, which onActivityResult answers by logging the share for the card stored
 * in selectectContent. Nearly every step casts activity to MainActivity, so the fragment must be
 * hosted there.
 */
package com.talberex.hadits

import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONObject

class GreetingCardFragment : Fragment() {
    /**
     * JSON object of the card last tapped in the grid. It is set just before showPoster and read
     * by onActivityResult, so it stays null until the first tap.
     */
    var selectectContent: JSONObject? = null
    private var userLocalData: UserLocalData? = null

    /**
     * Username of the logged-in user, or empty when nobody is logged in; passed to insertView and
     * insertShare.
     */
    var email: String = ""
        private set

    private var mPosterWindow: PopupWindow? = null
    /**
     * The sheet currently showing a poster; replaced on each showPoster call and dismissed by the
     * open button.
     */
    private var mBottomDialogGrettingCard: BottomSheetDialog? = null

    private lateinit var mPosterImage: ImageView
    lateinit var gridView: GridView
        private set
    /**
     * Number of entries in the last "hadits" response, set in the fetch callback.
     */
    private var totalPoster: Int = 0
    /**
     * Built anew on each successful fetch and holds poster URLs in response order.
     */
    var gridViewAdapter: GreetinCardAdapter? = null

    private lateinit var buttonunder: LinearLayout
    private lateinit var stringbuttonunder: TextView


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_greeting_card, container, false)

        gridView = view.findViewById(R.id.gridView)
        userLocalData = UserLocalData(context)
        buttonunder = view.findViewById(R.id.btnunderlistpro)
        stringbuttonunder = view.findViewById(R.id.stringbuttonlistpro)

        // Login state is read from MainActivity's userLocalData, not from the instance created
        // just above; a null there throws.
        if ((activity as MainActivity).userLocalData!!.userLoggedIn) {
            email = (activity as MainActivity).userLocalData!!.loggedUser.username
        }

        // The category is read once here. The fetch starts before the pro banner is set up, and
        // the grid is filled later in the callback.
        getListGreetingCard((activity as MainActivity).mKategoriGreetingCard)
        val ispro:Boolean=(activity as MainActivity).isPro()
        // Non-pro users see the upgrade text under the list. Pro users get that text hidden and
        // see the dismissible thank-you banner instead, whose second line opens a message dialog.
        if(!ispro) {
            stringbuttonunder.text = getString(R.string.info_upgrade_items)
        } else {
            stringbuttonunder.visibility=View.GONE

            val vPro = view.findViewById<RelativeLayout>(R.id.viewPro)
            val tvPro1 = view.findViewById<TextView>(R.id.tvPro1)
            val tvPro2 = view.findViewById<TextView>(R.id.tvPro2)
            val btnClose = view.findViewById<ImageView>(R.id.btnClose)
            btnClose.setOnClickListener {
                vPro.visibility=View.GONE
            }
            vPro.visibility=View.VISIBLE
            tvPro1.text=getString(R.string.thanks_pro)+"."
            tvPro2.setOnClickListener  {
                (activity as MainActivity).showMessage(
                    getString(R.string.thanks_pro),
                    getString(R.string.info_tetep_pro, getString(R.string.hadits_pilihan))
                )
            }
        }
        //pro
        buttonunder.setOnClickListener{
            // isPro is checked again on each tap rather than captured, so a purchase made after
            // the view was built stops the redirect. For pro users the tap does nothing.
            if(!(activity as MainActivity).isPro()){
                (activity as MainActivity).lastScreen = "Kartu Ucapan"
                (activity as MainActivity).activePage = "purchase"
            }
        }

        return view

    }

    /**
     * Shows MainActivity's loading indicator, asks it for the category's posters, and in the
     * success callback rebuilds the adapter and the click handler. hideLoading is called only
     * inside success.
     */
    fun getListGreetingCard(kategori: String) {
        (activity as MainActivity).showLoading()
        (activity as MainActivity).getPosterGreetingCard(kategori, object : CallbackContext() {
            override fun success(json: JSONObject?) {
                (activity as MainActivity).ErrorLog("GREET", "=> $json")


                var array = JSONArray()

                // The response must hold a "hadits" array; the !! assertions throw a
                // NullPointerException when it is missing. Entries are copied in order into array,
                // so a grid index also indexes array.
                totalPoster = json!!.optJSONArray("hadits")?.length()!!
                for (i in 0..<json.optJSONArray("hadits")?.length()!!) {
                                    array.put(json.optJSONArray("hadits")?.optJSONObject(i))
                    }

                // The pro and grace flags are passed as Boolean values taken at fetch time, so
                // later changes reach the adapter only through another fetch.
                gridViewAdapter = GreetinCardAdapter(
                    (activity as MainActivity).applicationContext, R.layout.item_poster,
                    getData(array), (activity as MainActivity).isPro(), (activity as MainActivity).isOnGrace()
                )
                var grid_view = gridView
                grid_view.adapter = gridViewAdapter

                grid_view.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, position, id ->
                        (activity as MainActivity).logs("Index $position")

                        // the first two cards are free, the rest need pro
                        if(position>1){
                            // Positions 2 and up send non-pro users to the purchase page by
                            // setting lastScreen and activePage, and the card is not opened.
                            if(!(activity as MainActivity).isPro()){
                                (activity as MainActivity).lastScreen = "Kartu Ucapan"
                                (activity as MainActivity).activePage = "purchase"

                                return@OnItemClickListener
                            }
                        }

                        var item =
                            grid_view.adapter.getItem(position) as String

                        // This works because getData keeps the response order, so grid position 3
                        // shows the poster of array entry 3 and opens that same entry.
                        selectectContent=array.optJSONObject(position)
                        showPoster(selectectContent!!.optString("poster"), selectectContent!!.optString("imam") , selectectContent!!.optInt("nohdt"))
                    }

                (activity as MainActivity).hideLoading()
            }
        })
    }

    /**
     * Maps each object to its "poster" string, keeping order; an empty array gives an empty list.
     * Each URL is also passed to ErrorLog.
     */
    fun getData(obj: JSONArray): ArrayList<String> {
        val imageList = ArrayList<String>()

        for (i in 0..<obj.length()) {
            var img =
                obj.optJSONObject(i).optString("poster")

            (activity as MainActivity).ErrorLog("POSTER", img)

            imageList.add(img)
        }

        return imageList
    }

    /**
     * Restores the action bar title and sets the current category as subtitle each time the
     * fragment resumes.
     */
    override fun onResume() {
        super.onResume()

        if ((activity as MainActivity).getSupportActionBar() != null) {
            (activity as MainActivity).getSupportActionBar()
                ?.setTitle(getString(R.string.greeting))
        }

        if ((activity as MainActivity).getSupportActionBar() != null) {
            (activity as MainActivity).getSupportActionBar()
                ?.setSubtitle((activity as MainActivity).mKategoriGreetingCard)
        }
    }

    /**
     * Fragments shown or hidden by a transaction get this callback instead of onResume, so the
     * same title and subtitle are set again when it becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            if ((activity as MainActivity).getSupportActionBar() != null) {
                (activity as MainActivity).getSupportActionBar()
                    ?.setTitle(getString(R.string.greeting))
            }

            if ((activity as MainActivity).getSupportActionBar() != null) {
                (activity as MainActivity).getSupportActionBar()
                    ?.setSubtitle((activity as MainActivity).mKategoriGreetingCard)
            }
        }
    }


    /**
     * Builds a new bottom sheet for one card: the poster image with a shimmer until it loads, a
     * title from the book name and hadith number, an open button, two share buttons and a delayed
     * view record. poster is the image URL, imam keys the book through getBuku and nohdt is the
     * hadith number.
     */
    fun showPoster(poster: String, imam: String, nohdt: Int) {
        val context: Context = (activity as MainActivity).getApplicationContext()

        (activity as MainActivity).logger("v_bottom_sheet_kartu_ucapan", "view")

        // Any earlier poster window is dismissed first.
        if (mPosterWindow != null) {
            mPosterWindow!!.dismiss()
        }

        val inflater = (activity as MainActivity).getApplicationContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // gridView is passed as parent only for layout params; attachToRoot is false, so the sheet
        // becomes the view's parent.
        val view = inflater.inflate(R.layout.show_poster2, gridView, false)

        mBottomDialogGrettingCard =BottomSheetDialog((activity as MainActivity), R.style.AppBottomSheetDialogTheme)
        mBottomDialogGrettingCard?.setContentView(view)
        mBottomDialogGrettingCard?.show()

        val parentView = getView()
        val behavior = mBottomDialogGrettingCard?.behavior
        if (behavior != null) {
            // The peek height is set to the fragment's own measured height, so the sheet opens as
            // tall as the grid area instead of at the default peek. parentView must be non-null,
            // which holds while the fragment's view exists.
            behavior.peekHeight = parentView!!.measuredHeight
        }

        // Clears the default background of Material's internal sheet container so only the
        // inflated layout's background is drawn.
        val bottomSheetInternal =
            mBottomDialogGrettingCard?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        (bottomSheetInternal as FrameLayout).setBackground(null)


        mPosterImage = view.findViewById(R.id.mCover)



        mPosterWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        mPosterWindow?.setContentView(view)

        val str = poster.split("/")
        val imgId = str[str.size - 1].split("-")

        val shimmerFrameLayout = view.findViewById<ShimmerFrameLayout>(R.id.shimmerContainer)

        // Share text built from the book key and number; for imam "bukhari" and nohdt 12 it ends
        // in "/bukhari/12". The package-specific share below builds the same string inline.
        var greetUrl = "https://hadits.example/"+imam+"/"+nohdt

        val timer = Timer()
        // The no-argument Handler binds to the calling thread's looper, here the main thread,
        // because showPoster runs from a grid click.
        val handler = Handler()

        // records the view once the poster has stayed open for five seconds
        val timerTask: TimerTask = object : TimerTask() {
            // Runs on the Timer's background thread, so the insert is posted back through handler.
            // The as? cast gives null once the fragment is detached, and then no view is recorded.
            override fun run() {
                handler.post(Runnable {
                    val mainActivity = activity as? MainActivity
                    mainActivity?.insertView(email, imam, nohdt.toString(), poster, "kartu ucapan", mainActivity.mKategoriGreetingCard)

                    timer.cancel()
                })
            }
        }

        // One-shot delay of 5 * 1000 = 5000 ms; the task cancels its own timer after running.
        timer.schedule(timerTask, (5 * 1000).toLong())


        // Only cancelling the sheet, by back press or a tap outside, stops the timer before it
        // fires. dismiss() from the open button does not call this listener, so in that case the
        // view is still recorded after five seconds.
        mBottomDialogGrettingCard?.setOnCancelListener(object : DialogInterface.OnCancelListener {

            override fun onCancel(arg0: DialogInterface?) {
                timer.cancel()
            }
        })

        val tTitle = view.findViewById<TextView>(R.id.tTitle)
        val buku: DataBuku? =
            (activity as MainActivity).getBuku(imam)
        // getBuku must return a book for imam, or the !! throws. The title is the HR string, a
        // dot, the book title and the number.
        tTitle.text =
            getString(R.string.HR) + ". " + buku!!.judul + " " + nohdt

        val mOpen = view.findViewById<LinearLayout>(R.id.mOpen)
        // Sets the source, the book and the number on MainActivity before switching the active
        // page to "kitab", then closes the sheet.
        mOpen.setOnClickListener {
            (activity as MainActivity).setOpenFrom( "kartu ucapan")

            (activity as MainActivity).setImam(imam)

            (activity as MainActivity).noHadits = nohdt
            (activity as MainActivity).setActivePage("kitab")
            mBottomDialogGrettingCard?.dismiss()
            mPosterWindow?.dismiss()
        }

        val mShare = view.findViewById<LinearLayout>(R.id.mShare)
        mShare.setOnClickListener {
            // Writes whatever bitmap mPosterImage is showing. A null result means nothing has
            // loaded yet or the write failed, and the failure message is shown.
            val imageUri = getLocalBitmapUri(mPosterImage)

            if (imageUri != null) {
                try {
                    var shareIntent = Intent()
                    var sendIntent = Intent()
                    (activity as MainActivity).setPosterToShare(poster)

                    // Carries the card's details to ShareReceiver through the chooser's
                    // IntentSender, which the system fires when the user picks a target. Request
                    // code 0 with FLAG_UPDATE_CURRENT makes each share overwrite the extras of the
                    // previous pending intent, and FLAG_MUTABLE lets the system add the chosen
                    // component to it.
                    val broadcastIntent  = Intent(requireContext(), ShareReceiver::class.java)
                    val bundle = Bundle()
                    bundle.putString("imam", imam)
                    bundle.putString("nohdt", nohdt.toString())
                    bundle.putString("filename", poster)
                    bundle.putString("category", "kartu ucapan")
                    bundle.putString("title", (activity as MainActivity).mKategoriGreetingCard)
                    broadcastIntent.putExtras(bundle)

                    val pDeleteIntent = PendingIntent.getBroadcast(
                        requireContext(),
                        0,
                        broadcastIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                    )

                    sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                    sendIntent.putExtra(Intent.EXTRA_TEXT, greetUrl)
                    sendIntent.setType("image/*")
                    // Right after the chooser is built, the share is recorded with target "random"
                    // before any target is picked, so a chooser the user backs out of still
                    // counts.
                    shareIntent = Intent.createChooser(
                        sendIntent, "Share Image",
                        pDeleteIntent.intentSender
                    )
                    (activity as MainActivity).insertShare(imam, nohdt.toString(), email,"kartu ucapan", poster, "random", (activity as MainActivity).mKategoriGreetingCard)
                     // Grants read and write on the content URI to each package whose activity
                     // resolves the chooser intent, in addition to the read flag on sendIntent.
                     val resInfoList = (activity as MainActivity).getPackageManager()
                        .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
                    for (resolveInfo in resInfoList) {
                        val packageName = resolveInfo.activityInfo.packageName
                        (activity as MainActivity).grantUriPermission(
                            packageName,
                            imageUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }
                    // Request code 105 routes the return to onActivityResult, which logs the
                    // share.
                    startActivityForResult(shareIntent, 105)
                } catch (e: Exception) {
                    // Any exception while building or starting the share is shown with its message
                    // appended to the failure text.
                    e.printStackTrace()
                    (activity as MainActivity).showMessage(activity?.resources?.getString(R.string.app_name_v2).toString() ,activity?.resources?.getString(R.string.failed_share)+ "  "+e.message.toString())
                }
            } else {
                (activity as MainActivity).showMessage(getString(R.string.app_name_v2) ,getString(R.string.failed_share))

            }
        }

        // Same flow as mShare, but aimed at one package through setPackage and without the
        // ShareReceiver callback. The share is recorded with that package name only when it
        // resolves.
        val mShareWa = view.findViewById<LinearLayout>(R.id.mShareWa)
        mShareWa.setOnClickListener {
            try {
                val imageUri: Uri? = getLocalBitmapUri(mPosterImage)

                if (imageUri != null) {
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://hadits.example/$imam/$nohdt")

                    sendIntent.setType("image/*")
                    sendIntent.setPackage("com.whatsapp")
                    val shareIntent = Intent.createChooser(sendIntent, "Share Image")
                    val resInfoList = requireContext().getPackageManager()
                        .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
                    for (resolveInfo in resInfoList) {
                        val packageName = resolveInfo.activityInfo.packageName
                        requireContext().grantUriPermission(
                            packageName,
                            imageUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }
                    // With a package set, resolveActivity returns null when that app is not
                    // installed. In that case a toast is shown, and neither the share record nor
                    // the activity is started.
                    if (sendIntent.resolveActivity(requireContext().packageManager) == null) {
                        Toast.makeText(
                            requireContext(), "Silahkan install whatsapp terlebih dahulu",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        (activity as MainActivity).insertShare(imam, nohdt.toString(), email, "kartu ucapan",poster, "com.whatsapp", (activity as MainActivity).mKategoriGreetingCard)
                        startActivityForResult(shareIntent, 105)
                    }
                } else {
                    (activity as MainActivity).showMessage(activity?.resources?.getString(R.string.app_name_v2).toString() ,activity?.resources?.getString(R.string.failed_share) + " Create Bitmap Failed")

                }
            } catch (e: Exception) {
                e.printStackTrace()
                (activity as MainActivity).showMessage(activity?.resources?.getString(R.string.app_name_v2).toString() ,activity?.resources?.getString(R.string.failed_share)+ " - "+e.message.toString())

            }
        }

        // Glide.with on the application context ties the request to the application's lifecycle
        // rather than this fragment's. Both listener methods return false, so Glide still delivers
        // the result to mPosterImage; on failure the shimmer keeps running.
        Glide.with(context)
            .load(poster)
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?,
                    target: Target<Drawable?>?, isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    shimmerFrameLayout.stopShimmer()
                    shimmerFrameLayout.setVisibility(View.GONE)
                    return false
                }
            })
            .into(mPosterImage)


        if (mPosterWindow != null) {
            mPosterWindow!!.showAtLocation((activity as MainActivity).scrollView, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Only request code 105, used by both share buttons, is handled. It relies on selectectContent
     * having been set by the grid tap that opened the sheet.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            105 -> {
                if (mPosterWindow != null) {
                    mPosterWindow!!.dismiss()
                }
                (activity as MainActivity).gaLogEvent(
                    "Share Poster",
                    selectectContent!!.optString("imam"),
                    selectectContent!!.optInt("nohdt").toString(),
                    "",
                    ""
                )
            }
        }
    }

    /**
     * Saves the ImageView's current bitmap as a JPEG at quality 90 in the app's external Downloads
     * folder and returns a FileProvider content URI for it. A drawable that is not a
     * BitmapDrawable, or no drawable at all, gives null without writing anything.
     */
    fun getLocalBitmapUri(imageView: ImageView): Uri? {
        val context: Context = (activity as MainActivity).getApplicationContext()
        if (imageView.drawable is BitmapDrawable) {
            val drawable = imageView.drawable as BitmapDrawable
            val myBitmap = drawable.bitmap
            val file: File
            var uri: Uri? = null
            try {
                // The name is share_image_<millis>.jpg with the current time, so each call writes
                // a new file and repeated shares don't overwrite each other.
                file = File(
                    (activity as MainActivity).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    "share_image_" + System.currentTimeMillis() + ".jpg"
                )
                file.getParentFile().mkdirs()
                val out = FileOutputStream(file)
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                out.close()
                // The authority is the app's package name plus a fixed suffix. It must match the
                // authority of a FileProvider declared for the app, or getUriForFile throws
                // IllegalArgumentException.
                uri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext().packageName + ".com.talberex.hadits.provider",
                    file
                )
            } catch (e: IOException) {
                // An IOException leaves uri null, so after this message the caller also gets null.
                e.printStackTrace()
                (activity as MainActivity).showMessage(activity?.resources?.getString(R.string.app_name_v2).toString() ,activity?.resources?.getString(R.string.failed_share)+ " - "+e.message.toString())

            }
            return uri
        }
        return null
    }

    companion object

}
