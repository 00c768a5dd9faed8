/*
 * Shows the account screen hosted by MainActivity: the user's name and avatar, Pro subscription
 * state, language choice, and menu entries that switch pages by name through setActivePage.
 * onCreateView builds the view once, and onResume and onHiddenChanged repeat the same login,
 * subscription and update-notice checks so the screen stays current when it is resumed or shown
 * again. Google sign-in state is read through GoogleSignIn and resolved against the server by
 * updateUI, which stores a UserLogin in UserLocalData. Account deletion uses three server paths
 * through the activity's serversearchRequest: one creates a deletion request, one checks its
 * status and one undoes it. Each reply is JSON with a "result" string that itself holds JSON.
 * onAttach must run before the other methods, because nearly every method dereferences
 * mainActivity with !!.
 */
package com.talberex.hadits

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.talberex.hadits.api.ApiClient
import com.talberex.hadits.api.ApiInterface
import com.talberex.hadits.api.RemoteRepository

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Owns every view reference on the account screen. The view fields stay null until onCreateView
 * looks them up, so any method that reads them with !! must not run before the view exists.
 */
class FragmentAccount : Fragment() {
    /**
     * Built in onCreateView from ApiClient's Retrofit client. Only the restore-purchase button
     * uses it.
     */
    private var remoteRepository: RemoteRepository? = null
    var llProfile: LinearLayout? = null
    var llSignUp: LinearLayout? = null
    /**
     * Filled from the "param1" and "param2" arguments in onCreate. Both stay null when the
     * fragment has no arguments.
     */
    private var mParam1: String? = null
    private var mParam2: String? = null
    /**
     * Set in onAttach by casting the host activity. Hosting this fragment in any other activity
     * type throws a ClassCastException there.
     */
    var mainActivity: MainActivity? = null
    /**
     * Root view returned by onCreateView. onResume checks it for null before it reads the
     * subscription date view.
     */
    private var myView: View? = null
    /**
     * Shows the user's name when logged in. When logged out it shows the sign-in label on a
     * rounded accent background, and a tap on it opens the login screen.
     */
    var tvUser: TextView? = null
    var llSignOut: LinearLayout? = null
    private var tvSignUp: TextView? = null
    private var tvEmail: TextView? = null
    /**
     * Looked up from R.id.tv_email. It holds the stored username, shown under the name only while
     * logged in.
     */
    var tvUsername: TextView? = null
    private var tvManageSubs: TextView? = null
    private var llSubs: LinearLayout? = null
    private var llFamily: LinearLayout? = null
    private var llHapusSekarang: LinearLayout? = null
    private var llPulihkan: LinearLayout? = null
    private var REQUEST_LOGIN: Int = 102
    var mFoto: ImageView? = null
    /**
     * Local store for the login, purchase and key-value flags. It is created in onCreateView from
     * the fragment's context, so onHiddenChanged and onResume depend on onCreateView having run.
     */
    var userLocalData: UserLocalData? = null
    var llDeleteAccount: LinearLayout? = null
    /**
     * Panel shown while a deletion request is pending. Its text view, tvStatusHapus, is filled by
     * calculateDelete.
     */
    private var viewStatusHapus: View? = null
    private var tvStatusHapus: TextView? = null
    /**
     * Whole days left until the server's deleted_at date, as last computed by calculateDelete.
     */
    private var daysLeft = 0
    /**
     * Made visible whenever the stored "locoVersi" and "currentLocoVersi" values differ.
     */
    private var tvInfoUpdate: TextView? = null
    /**
     * rltvTop and viewBackground are linked by a layout listener in onCreateView, so the
     * background always takes the top section's height.
     */
    private var rltvTop: RelativeLayout? = null
    private var viewBackground: View? = null

    /**
     * Copies the optional fragment arguments. The lookups below run only when arguments were
     * supplied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            mParam1 = it.getString("param1")
            mParam2 = it.getString("param2")
        }
    }

    /**
     * Android calls onAttach before onCreate and onCreateView, so mainActivity is already set when
     * onCreateView dereferences it. The static reference in the companion object is also updated
     * here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mainActivity = activity as MainActivity?
        fragmentAccount = this
    }

    /**
     * Runs when a fragment transaction hides or shows this fragment. Only the shown case (hidden
     * == false) does work: it resets the action bar, refreshes the update notice and deletion
     * status, and redraws the login and Pro sections. This mirrors the setup in onCreateView,
     * because a fragment that is shown again does not pass through onCreateView.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            Log.d("Account", "Hidden Change Account")

            // Both !! assume the activity has a support action bar installed.
            val actionBar = mainActivity!!.supportActionBar!!
            actionBar.title = "My Account"
            actionBar.subtitle = null

            // Kotlin's equals on nullable strings treats two nulls as equal. If neither key is
            // stored, the notice stays hidden; a value present under only one key shows it.
            var locoVersi = userLocalData!!.getStringKeyValue("locoVersi")
            var curLocoVersi = userLocalData!!.getStringKeyValue("currentLocoVersi")
            if (!locoVersi.equals(curLocoVersi)) {
                tvInfoUpdate?.visibility = View.VISIBLE
            } else {
                tvInfoUpdate?.visibility = View.GONE
            }

            // Sends a new status request. The reply arrives later through the callback and updates
            // the deletion panel and the delete entry.
            checkStatusDelete()

            // The logged-in branch fills the name and username from the stored UserLogin and shows
            // every account-only entry.
            if (userLocalData!!.userLoggedIn) {
                llSignOut!!.visibility = View.VISIBLE
                llDeleteAccount!!.visibility = View.VISIBLE
                tvUser!!.text = userLocalData!!.loggedUser.name
                tvUser!!.background = null
                tvUsername!!.text = userLocalData!!.loggedUser.username
                tvUsername!!.visibility = View.VISIBLE
                llProfile!!.visibility = View.VISIBLE
                llFamily!!.visibility = View.VISIBLE
                // Asks the activity to check Pro status only while it reports not Pro. The result
                // is not awaited, so the Pro section below is drawn from the state as it is now.
                if (!mainActivity!!.isPro()) mainActivity!!.checkPro(null)
                var photoUrl = userLocalData!!.getStringKeyValue("googlefoto")
                mainActivity!!.logs("Phoro Url $photoUrl")
                // Any stored value of ten characters or fewer counts as no photo, and the bundled
                // profile drawable is drawn instead. For example, an empty string or the
                // four-character text "null" falls back to the drawable, while a full image URL is
                // loaded. Both branches crop the image to a circle.
                if (photoUrl == null || photoUrl.length == 0 || photoUrl == "" || photoUrl.length <= 10) {
                    mainActivity!!.runOnUiThread {
                        Glide.with(context!!).load(R.drawable.profile).thumbnail(0.5F)
                            .apply(RequestOptions.circleCropTransform()).into(mFoto!!)
                    }
                } else {
                    mainActivity!!.runOnUiThread {
                        Glide.with(context!!).load(photoUrl).thumbnail(0.5F)
                            .apply(RequestOptions.circleCropTransform()).into(mFoto!!)
                    }
                }
            } else {
                // The logged-out branch only hides the account entries. Unlike onCreateView and
                // onResume, it leaves llSignUp and tvUser's background as they are.
                tvUsername!!.visibility = View.GONE
                llProfile!!.visibility = View.GONE
                llSignOut!!.visibility = View.GONE
                llDeleteAccount!!.visibility = View.GONE
                llFamily!!.visibility = View.GONE
            }
            // These views are looked up again on each call rather than kept in fields. Pro users
            // get the info_subs label, the walet drawable and the manage-subscription links; other
            // users get the upgrade label and the sparkle drawable.
            var txtProText = myView!!.findViewById<TextView>(R.id.mnTextPro)
            var imgPro = myView!!.findViewById<ImageView>(R.id.imgPro)
            if (mainActivity!!.isPro()) {
                txtProText.text = getString(R.string.info_subs)
                txtProText.setTextColor(resources.getColor(R.color.ufuq_neutral_900))
                imgPro.setImageDrawable(resources.getDrawable(R.drawable.walet))
                tvManageSubs!!.visibility = View.VISIBLE
                llSubs!!.visibility = View.VISIBLE
            } else {
                txtProText.text = getString(R.string.upgrade_pro)
                txtProText.setTextColor(resources.getColor(R.color.eh_accent_home))
                imgPro.setImageDrawable(resources.getDrawable(R.drawable.sparkle))
                tvManageSubs!!.visibility = View.GONE
                llSubs!!.visibility = View.GONE
            }

            var mTglLangganan = myView!!.findViewById<TextView>(R.id.mInfoLangganan)
            var mInfoProduct = myView!!.findViewById<TextView>(R.id.mInfoProduct)
            // For Pro users, the expiry is formatted as "dd MMM yyyy". The product description is
            // read from the stored detail JSON of the purchased product.
            if (mainActivity!!.isPro()) {
                var expDate = userLocalData!!.getPurchaseExpires()
                var tgl = MainActivity.getDate(expDate!!, "dd MMM yyyy")
                mTglLangganan.text = tgl
                try {
                    // saveProToServer sits inside the try block, so an exception from it also
                    // skips the product description and is only logged.
                    mainActivity!!.saveProToServer()
                    // purchaseProduct!! and a detail string that is not valid JSON both land in
                    // the catch below.
                    var detail = userLocalData!!.getProductDetail(userLocalData!!.purchaseProduct!!)
                    var obj = JSONObject(detail)
                    // optString returns an empty string when the detail has no "description" key.
                    mInfoProduct.text = obj.optString("description")
                } catch (e: Exception) {
                    var msg = e.message
                    Log.d("InforProd", "$msg:" + userLocalData!!.purchaseProduct)

                }

            } else {
                // Non-Pro users see an empty date. The product description view is left unchanged
                // on this path.
                mTglLangganan.text = ""
            }


        }
    }

    /**
     * Builds the screen once. It creates the local store and API repository, looks up every view,
     * wires the click handlers, and fills the login, locale, Pro and version sections. It ends by
     * saving Pro state to the server or starting a one-time purchase check.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        userLocalData = UserLocalData(context)
        // Required so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_account, container, false)
        // myView must be assigned before the lookups below, because they all go through it.
        myView = view
        llSignOut = myView!!.findViewById(R.id.ll_signout)
        llDeleteAccount = myView!!.findViewById(R.id.mnDeleteAccount)
        viewStatusHapus = myView!!.findViewById(R.id.viewStatusHapus)
        tvStatusHapus = myView!!.findViewById(R.id.tvStatusHapus)
        llPulihkan = myView!!.findViewById(R.id.llPulihkan)
        llHapusSekarang = myView!!.findViewById(R.id.llHapusSekarang)
        llFamily = myView!!.findViewById(R.id.mnFamily)
        tvUser = myView!!.findViewById(R.id.tv_nama)
        tvEmail = myView!!.findViewById(R.id.tvLabelAkun)
        tvUsername = myView!!.findViewById(R.id.tv_email)
        tvManageSubs = myView!!.findViewById(R.id.mManageSubs)
        llSubs = myView!!.findViewById(R.id.sprSubs)
        mFoto = myView!!.findViewById(R.id.ivAvatar)
        llSignUp = myView!!.findViewById(R.id.ctSignup)
        tvInfoUpdate = myView!!.findViewById(R.id.tvInfoUpdate)
        rltvTop = myView?.findViewById(R.id.rltvTop)
        viewBackground = myView?.findViewById(R.id.vBackground)
        // These three entries are local variables; they are only needed for their click handlers.
        var mInfoReindex = myView!!.findViewById<TextView>(R.id.mInfoReindex)
        var mInfoReupdateBab = myView!!.findViewById<TextView>(R.id.mInfoReupdateBab)
        var mInfoRestorePurchase = myView!!.findViewById<TextView>(R.id.mInfoRestorePurchase)

        // The Retrofit client comes from ApiClient. A null client throws at the !!.
        val apiService: ApiInterface = ApiClient.getClient(requireContext())!!
            .create(ApiInterface::class.java)
        remoteRepository = RemoteRepository(requireContext()!!, apiService)

        // Reindexing asks for confirmation inside the activity's own dialog.
        mInfoReindex.setOnClickListener {
            mainActivity!!.confirmReindexing()
        }

        mInfoReupdateBab.setOnClickListener {
            // The stored data version is set to "0" first, and the same "0" is then passed to
            // preStartService, so the stored value and the service request agree.
            mainActivity!!.setDataVersion("0")
            mainActivity!!.preStartService("0", null, true)
        }
        // Records a "view" event for this screen through the activity's logger each time the view
        // is built.
        mainActivity!!.logger("v_halaman_akun", "view")

        // Restore flow: a logged-out user only gets the restore_login2 message. A logged-in user's
        // stored username is sent to fetch the Play Store purchase record, and that record is
        // applied only when its expiry differs from the local one.
        mInfoRestorePurchase.setOnClickListener {
            if (!mainActivity!!.userLocalData!!.userLoggedIn) {
                mainActivity!!.showMessage(
                    "Purchase",
                    getString(R.string.restore_login2)
                )
            } else {
                // Loading is shown before the request is started. Each Retrofit callback path
                // below dismisses it first.
                mainActivity!!.runOnUiThread(Runnable {
                    try {
                        mainActivity!!.showLoading()
                        val userEmail = mainActivity!!.userLocalData!!.loggedUser.username
                        // Nothing is requested while the activity reports being offline.
                        if (mainActivity!!.isOnline()) {
                            // fetchPlaystorePurchase may return null; the safe call then skips
                            // enqueue.
                            val call = remoteRepository!!.fetchPlaystorePurchase(userEmail)
                            // Retrofit calls this object after the network call completes. The
                            // outer catch covers only exceptions thrown while starting the
                            // request, not those inside the callback.
                            call?.enqueue(object : Callback<RestorePurchaseResponse?> {
                                override fun onResponse(
                                    call: Call<RestorePurchaseResponse?>?,
                                    response: Response<RestorePurchaseResponse?>
                                ) {
                                    mainActivity!!.dismissLoading()
                                    // Each path through these checks ends in a message: a
                                    // non-success HTTP code, an empty body, or a reply without
                                    // status 200 and results all show a failure text.
                                    if (response.isSuccessful()) {
                                        if (response.body() != null) {
                                            val dataResponse = response.body()
                                            // Only the first result entry is used, and only when
                                            // the reply status is 200 and the result list has at
                                            // least one entry.
                                            if (dataResponse?.status == 200 && dataResponse.result!!.size > 0) {
                                                val res = dataResponse.result!![0]
                                                // A false purchase status means no active
                                                // subscription. A true status goes on to compare the
                                                // expiry values.
                                                if (!res!!.purchase_status!!.status!!) mainActivity!!.showMessage(
                                                    "Purchase",
                                                    getString(R.string.no_active_subscrib1)
                                                ) else if (res!!.purchase_status!!.status!!) {
                                                    try {
                                                        // Both expiry values are compared as text. If the
                                                        // stored expiry already equals the server's tgl,
                                                        // nothing is written and the no-data message
                                                        // appears. For example, running restore a second
                                                        // time right after a successful one ends here.
                                                        if (!mainActivity!!.userLocalData!!.getPurchaseExpires()
                                                                .toString()
                                                                .equals(res!!.purchase_status!!.packages!!.tgl.toString())
                                                        ) {
                                                            // Stores the package name, product id and tgl from
                                                            // the server. The last argument is passed unchanged.
                                                            mainActivity!!.setProductId(
                                                                res.purchase_status!!.packages!!.packageName,
                                                                res.purchase_status!!.packages!!.productId,
                                                                res.purchase_status!!.packages!!.tgl,
                                                                123
                                                            )
                                                            // tgl is parsed as a Long here, only to format it
                                                            // for the log. Text that is not a number throws
                                                            // after setProductId has already run, and the catch
                                                            // below shows that message.
                                                            mainActivity!!.logs("RestorePurchase:" + res.purchase_status!!.packages!!.tgl + ":" + MainActivity.getDate(
                                                                res.purchase_status!!.packages!!.tgl.toString()
                                                                    .toLong(), "dd-MM-yyyy HH:mm:ss"
                                                            ))
                                                            // The activity is restarted with the restored
                                                            // purchase, and the Pro state is also sent to the
                                                            // server.
                                                            mainActivity!!.restartAcitivty(true)
                                                            mainActivity!!.saveProToServer()
                                                        }else{
                                                            mainActivity!!.showMessage(
                                                                "Purchase",
                                                                "No Data to Restore"
                                                            )
                                                        }
                                                    } catch (e: Exception) {
                                                        // Any exception while applying the purchase is shown
                                                        // to the user as the message text.
                                                        mainActivity!!.showMessage(
                                                            "Purchase",
                                                            e.message
                                                        )
                                                    }
                                                }
                                            } else {
                                                mainActivity!!.showMessage(
                                                    "Playstore Purchase",
                                                    getString(R.string.restore_fail)
                                                )
                                            }
                                        } else {
                                            mainActivity!!.showMessage(
                                                "Playstore Purchase",
                                                getString(R.string.restore_fail)
                                            )
                                        }
                                    } else {
                                        // A non-2xx HTTP reply logs its status message and shows
                                        // the generic restore failure.
                                        mainActivity!!.logs("Error" + response.message())
                                        mainActivity!!.showMessage(
                                            "Purchase",
                                            getString(R.string.restore_fail)
                                        )
                                    }
                                }

                                override fun onFailure(
                                    call: Call<RestorePurchaseResponse?>?,
                                    t: Throwable
                                ) {
                                    // Reached on network or conversion failures. It uses the
                                    // restore_fail1 text instead of restore_fail.
                                    mainActivity!!.dismissLoading()
                                    mainActivity!!.showMessage(
                                        "Playstore Purchase",
                                        getString(R.string.restore_fail1)
                                    )
                                }
                            })
                        }
                    } catch (e: Exception) {
                        // Only dismisses loading. An exception while starting the request shows no
                        // message.
                        mainActivity!!.dismissLoading()
                    }
                })
            }
        }


        // Keep the background as tall as the top section
        rltvTop!!.addOnLayoutChangeListener { view, i, i2, i3, i4, i5, i6, i7, i8 ->
            var layoutParams = viewBackground!!.layoutParams
            // The height is copied on every layout change of rltvTop. Reassigning layoutParams
            // makes the background request a new layout, so it follows the top section when the
            // name or labels change size.
            layoutParams.height = rltvTop!!.height
            viewBackground!!.layoutParams = layoutParams
        }
        // Initial login state. A logged-in user sees the name, username and account entries, and
        // the sign-up prompt is hidden. A logged-out user sees the sign-in style on tvUser and the
        // sign-up prompt.
        if (userLocalData!!.userLoggedIn) {
            llSignOut!!.visibility = View.VISIBLE
            llDeleteAccount!!.visibility = View.VISIBLE
            tvUser!!.text = userLocalData!!.loggedUser.name
            tvUser!!.background = null
            tvUsername!!.text = userLocalData!!.loggedUser.username
            llFamily!!.visibility = View.VISIBLE
            tvUsername!!.visibility = View.VISIBLE
            llSignUp!!.visibility = View.GONE
        } else {
            tvUser!!.setBackgroundResource(R.drawable.bg_rounded_accenthome)
            llSignOut!!.visibility = View.GONE
            llDeleteAccount!!.visibility = View.GONE
            llFamily!!.visibility = View.GONE
            tvUsername!!.visibility = View.GONE
            llSignUp!!.visibility = View.VISIBLE
        }

        // The avatar always starts as the placeholder. The real photo is drawn later by
        // onHiddenChanged or updateUI.
        Glide.with(context!!).load(R.drawable.profile).thumbnail(0.5F)
            .apply(RequestOptions.circleCropTransform()).into(mFoto!!)

        val cuLocale = view.findViewById<TextView>(R.id.lcl_id)
        cuLocale.setOnClickListener {
            // "id_ID" is passed to changeLocale as a locale code with language and country parts.
            changeLocale("id_ID")
        }

        val enLocale = view.findViewById<TextView>(R.id.lcl_en)
        enLocale.setOnClickListener {
            // Locale.ENGLISH.toString() yields "en", the same value the currentLocale check below
            // compares against.
            changeLocale(Locale.ENGLISH.toString())
        }
        // The active language gets the circle_bukhari background. Any currentLocale other than
        // "en" highlights the id_ID option.
        if (mainActivity!!.currentLocale == "en") {
            enLocale.background = resources.getDrawable(R.drawable.circle_bukhari)
            cuLocale.background = null
        } else {
            cuLocale.background = resources.getDrawable(R.drawable.circle_bukhari)
            enLocale.background = null
        }

        // Each of these entries switches the activity to a named page; the page strings must match
        // the names setActivePage handles.
        llFamily!!.setOnClickListener {
            mainActivity!!.setActivePage("family")
        }

        // mInfoClear31 asks for confirmation before clearing application data.
        val mInfoClear = view.findViewById<TextView>(R.id.mInfoClear31)
        mInfoClear.setOnClickListener {
            confirmDelete()
        }

        val todoClear = view.findViewById<TextView>(R.id.mInfoClear33)
        todoClear.setOnClickListener {
            // mInfoClear33 hands off directly to the activity's showTodoWhenBlank2.
            mainActivity!!.showTodoWhenBlank2()
        }

        llSignOut!!.setOnClickListener {
            confirmSignout()
        }

        llPulihkan!!.setOnClickListener {
            popupPulihkanData()
        }

        llHapusSekarang!!.setOnClickListener {
            popupHapusSekarang()
        }

        llDeleteAccount!!.setOnClickListener {
            popupDeleteUser()
        }

        // The deletion status is requested as soon as the views exist, so the panel and delete
        // entry reflect the server and not only the local login state.
        checkStatusDelete()

        // This local tvUser shadows the field but finds the same view id, so the handler is set on
        // the same view.
        val tvUser = view.findViewById<TextView>(R.id.tv_nama)
        tvUser.setOnClickListener {
            if (!userLocalData!!.userLoggedIn) mainActivity!!.viewLogin()
        }

        var txtTerms = view.findViewById<LinearLayout>(R.id.mnTerms)
        var txtPrivacy = view.findViewById<LinearLayout>(R.id.mnPrivacy)

        txtTerms.setOnClickListener {
            mainActivity!!.setActivePage("terms")
        }

        txtPrivacy.setOnClickListener {
            mainActivity!!.setActivePage("privacy")
        }

        tvSignUp = view.findViewById(R.id.tvSignUp)
        tvSignUp!!.setOnClickListener {
            mainActivity!!.viewRegister()
        }

        // llProfile is first assigned here, after the login block above, which is why its
        // visibility is set separately here.
        llProfile = view.findViewById(R.id.mnProfile)
        if (!userLocalData!!.userLoggedIn) llProfile!!.visibility = View.GONE else llProfile!!.visibility =
            View.VISIBLE

        // Asks the activity to load SKU details if it has none. Nothing here waits for them.
        mainActivity!!.getSkuDetailsIfNull()

        llProfile!!.setOnClickListener {
            mainActivity!!.setActivePage("profile")
        }

        var mBtnUpgrad = view.findViewById<LinearLayout>(R.id.mnUpgradePro)
        var txtProText = view.findViewById<TextView>(R.id.mnTextPro)
        var imgPro = view.findViewById<ImageView>(R.id.imgPro)
        // Same Pro and non-Pro styling as in onHiddenChanged, applied once at creation.
        if (mainActivity!!.isPro()) {
            txtProText.text = getString(R.string.info_subs)
            txtProText.setTextColor(resources.getColor(R.color.ufuq_neutral_900))
            imgPro.setImageDrawable(resources.getDrawable(R.drawable.walet))
            tvManageSubs!!.visibility = View.VISIBLE
            llSubs!!.visibility = View.VISIBLE
        } else {
            txtProText.setText(R.string.upgrade_pro)
            txtProText.setTextColor(resources.getColor(R.color.eh_accent_home))
            imgPro.setImageDrawable(resources.getDrawable(R.drawable.sparkle))
            tvManageSubs!!.visibility = View.GONE
            llSubs!!.visibility = View.GONE
        }

        // Opens the Play Store account page through the activity. The link is visible only to Pro
        // users.
        tvManageSubs!!.setOnClickListener {
            mainActivity!!.openPlaystoreAccount()
        }

        // The upgrade entry acts only for non-Pro users. A logged-out user gets the info_login
        // message. A logged-in user is blocked with a message while the activity's mViewUpdate is
        // visible; otherwise the purchase page opens.
        mBtnUpgrad.setOnClickListener {
            if (!mainActivity!!.isPro()) {
                if (userLocalData!!.userLoggedIn) {
                    if (mainActivity!!.mViewUpdate != null &&
                        mainActivity!!.mViewUpdate!!.visibility == View.VISIBLE
                    ) {
                        mainActivity!!.showMessage(
                            getString(R.string.app_name_v2),
                            getString(R.string.sedang_update)
                        )
                        return@setOnClickListener
                    }
                    // "akun" is recorded as the last screen before the page switch, so the
                    // activity knows which screen led to the purchase page.
                    mainActivity!!.setLastScreen("akun")
                    mainActivity!!.setActivePage("purchase")
                } else
                    mainActivity!!.showMessage(
                        "My Account",
                        getString(R.string.info_login)
                    )
            }
        }

        // Fills the subscription date and product description once at creation. onResume later
        // refreshes only the date.
        var mInfoLangganan = view.findViewById<TextView>(R.id.mInfoLangganan)
        var mInfoProduct = myView!!.findViewById<TextView>(R.id.mInfoProduct)
        if (mainActivity!!.isPro()) {
            var expDate = userLocalData!!.getPurchaseExpires()
            // A Pro state with no stored expiry throws at expDate!!.
            Log.d("InfoProd", "tgl ${expDate!!} pro ${mainActivity!!.isPro()}")
            var tgl = MainActivity.getDate(expDate!!, "dd MMM yyyy")
            mInfoLangganan.text = tgl
            try {
                var detail = userLocalData!!.getProductDetail(userLocalData!!.purchaseProduct!!)
                var obj = JSONObject(detail)
                mInfoProduct.text = obj.optString("description")
                tvManageSubs!!.visibility = View.VISIBLE
            } catch (e: Exception) {
                // On failure the description is set to empty text instead of keeping the layout's
                // default.
                mInfoProduct.text = ""
                var msg = e.message
                Log.d("InforProd", msg!!)

            }

        } else {
            tvManageSubs!!.visibility = View.GONE
            mInfoLangganan.text = ""
        }

        var txtTentang = view.findViewById<LinearLayout>(R.id.mnAbout)

        txtTentang.setOnClickListener {
            mainActivity!!.setActivePage("about")
        }

        var tvVersion = view.findViewById<TextView>(R.id.tvTentang)
        // Appends the manifest version name, or "0", to the about_app label.
        tvVersion.text = getString(R.string.about_app) + getApplicationCurrentVersion()

        // When nobody is logged in locally, the last Google account, which may be null, is
        // resolved by updateUI. With null it sets the logged-out views.
        if (!userLocalData!!.userLoggedIn) {
            val account = GoogleSignIn.getLastSignedInAccount(mainActivity!!)
            updateUI(account)
        }

        var mUpdate = view.findViewById<LinearLayout>(R.id.mnUpdate)

        mUpdate.setOnClickListener {
            mainActivity!!.setActivePage("update")
        }

        var mSettingBaca = view.findViewById<LinearLayout>(R.id.mnSetting)

        mSettingBaca.setOnClickListener {
            mainActivity!!.setActivePage("settingbaca")
        }

        // Pro users have their status saved to the server each time the view is built. A logged-in
        // non-Pro user starts getInAppPurchase once; the activity's alreadyCheckPro flag stops a
        // rebuilt view from repeating it.
        if (mainActivity!!.isPro()) {
            mainActivity!!.saveProToServer()
        } else {
            if (userLocalData!!.userLoggedIn) {
                if (mainActivity!!.alreadyCheckPro == false) {
                    mainActivity!!.getInAppPurchase(null)
                    mainActivity!!.alreadyCheckPro = true
                }
            }
        }

        return myView
    }


    /**
     * Switches language only when the stored "adaEnglish" flag is true. Otherwise it offers
     * confirmClearData instead, and language_code is not used on that path.
     */
    fun changeLocale(language_code: String) {
        if (!mainActivity!!.userLocalData!!.getBooleanKeyValue("adaEnglish")) confirmClearData()
        else alertChangeLocal(language_code)
    }


    /**
     * Non-cancelable yes/no dialog. Only the yes button signs the user out.
     */
    fun confirmSignout() {
        mainActivity!!.let {
            val builder = AlertDialog.Builder(it, R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.confirm_signout))
            builder.setCancelable(false)
            builder.setPositiveButton(getString(R.string.b_ya)) { dialog, which ->
                signout()
                visibilityViewHapusAkun(false)
                Toast.makeText(
                    requireContext(),
                    getString(R.string.signout_success), Toast.LENGTH_SHORT
                ).show()
            }
            // The negative button only closes the dialog.
            builder.setNegativeButton(getString(R.string.b_tidak)) { dialog, which ->

            }
            builder.show()
        }
    }

    /**
     * Gets current application’s version name registered in AndroidManifest.xml.
     * @return the version name or "0" if it has none.
     */
    fun getApplicationCurrentVersion(): String {
        // context!! throws when the fragment is not attached.
        val context = context!!
        val manager: PackageManager = context.packageManager
        var info: PackageInfo? = null
        try {
            // Flags of 0 request only the basic PackageInfo, which is enough for versionName.
            info = manager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return if (info!!.versionName != null) info.versionName else "0"
    }

    /**
     * Confirms an immediate deletion. Yes sends a "now" request through deleteUser. The "komentar"
     * preferences are then cleared and the user is signed out whatever the result.
     */
    private fun popupHapusSekarang() {
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_confirm_hapus)
        dialog.setCanceledOnTouchOutside(true)
        // A transparent window background leaves only the inflated layout visible, with no default
        // dialog frame.
        if (dialog.window != null) {
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            dialog.window!!.setBackgroundDrawable(colorDrawable)
        }
        // Keeps the soft keyboard hidden while the dialog is up.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Full width and content height are applied to the dialog window.
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        // The buttons are looked up after show. setContentView above has already inflated them, so
        // findViewById finds them.
        dialog.show()

        val btnTidak = dialog.findViewById<LinearLayout>(R.id.btnTidak)
        val btnYa = dialog.findViewById<LinearLayout>(R.id.btnYa)
        val progressBar = dialog.findViewById<ProgressBar>(R.id.progress_bar)
        val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        val tvSubtitle = dialog.findViewById<TextView>(R.id.tvSubtitle)
        btnTidak.setOnClickListener {
            dialog.dismiss()
        }
        // This dialog reuses popup_confirm_hapus and replaces its title and subtitle.
        // popupPulihkanData uses the same layout with the layout's own texts.
        tvTitle.text = "Hapus Sekarang"
        tvSubtitle.text =
            "Anda sedang mengajukan penghapusan akun. Data Anda akan dihapus secara permanen dalam 90 hari setelah permohonan.\n\nApakah Anda ingin menghapus akun sekarang juga?"

        btnYa.setOnClickListener {
            progressBar.visibility = View.VISIBLE

            // The spinner is shown before the request. Both callback paths hide it.
            deleteUser("now",
                object : CallbackContext() {
                    override fun success(string: String?) {
                        progressBar.visibility = View.GONE
                        dialog.dismiss()
                        // Clearing "komentar" and signing out happen before the result check, so
                        // they also run when deleteUser reports "error".
                        val shrPref: SharedPreferences =
                            mainActivity!!.getSharedPreferences("komentar", Context.MODE_PRIVATE)
                        val editor = shrPref.edit()
                        editor.clear()
                        editor.apply()
                        signout()
                        if (string == "error") {
                            Toast.makeText(
                                requireContext(),
                                mainActivity!!.getString(R.string.messagetidakberhasilhapusakun),
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                        // Only a "success" result shows the pending panel and records
                        // deleteAccount and the result string in the activity's store.
                        visibilityViewHapusAkun(true)
                        mainActivity!!.userLocalData!!.deleteAccount = true
                        mainActivity!!.userLocalData!!.result = string
                    }

                    // deleteUser reports server and request failures through success("error"), so
                    // this handler only hides the spinner.
                    override fun error(message: String?) {
                        progressBar.visibility = View.GONE
                    }
                })
        }
    }

    /**
     * Confirms undoing a pending deletion. Yes calls pulihkanData. A "success" result restarts the
     * activity; any other result shows the failure toast.
     */
    private fun popupPulihkanData() {
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_confirm_hapus)
        dialog.setCanceledOnTouchOutside(true)
        if (dialog.window != null) {
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            dialog.window!!.setBackgroundDrawable(colorDrawable)
        }
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        dialog.show()

        val btnTidak = dialog.findViewById<LinearLayout>(R.id.btnTidak)
        val btnYa = dialog.findViewById<LinearLayout>(R.id.btnYa)
        val progressBar = dialog.findViewById<ProgressBar>(R.id.progress_bar)

        btnTidak.setOnClickListener {
            dialog.dismiss()
        }

        btnYa.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            pulihkanData(object : CallbackContext() {
                override fun success(string: String?) {
                    dialog.dismiss()
                    // Kotlin equals on a nullable string: null compares unequal to "success", so
                    // it takes the toast path.
                    if (string.equals("success")) {
                        mainActivity!!.restartAcitivty(true)
                        return
                    }
                    Toast.makeText(
                        requireContext(),
                        mainActivity!!.getString(R.string.messagetidakberhasilhapusakun),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun error(message: String?) {
                    progressBar.visibility = View.GONE
                }
            })
        }


    }


    /**
     * Sends the activity's email to /ApiUndodeleteuser. The reply's "result" holds a JSON string
     * whose "respone" must equal exactly "account not will deleted" for success. Any other value,
     * or a request error, is passed on as cb.success("error"), so cb.error is never called from
     * here.
     */
    private fun pulihkanData(cb: CallbackContext) {
        var list = JSONArray()
        list.put(mainActivity!!.email)

        mainActivity!!.serversearchRequest!!.CallDataInBackground(
            list,
            "/ApiUndodeleteuser",
            object : CallbackContext() {
                override fun error(message: String?) {
                    super.error(message)
                    mainActivity!!.ErrorLog("trackdresponseundo", "ini error $message")
                    cb.success("error")
                }

                override fun success(message: JSONObject?) {
                    super.success(message)
                    val stringMessage: String
                    // toString on a null message gives "null", which the JSONObject constructor
                    // rejects with a JSONException.
                    val objMessage = JSONObject(message.toString())
                    stringMessage = objMessage.getString("result")
                    val jsonObject1 = JSONObject(stringMessage)
                    // The reply key is spelled "respone" and must stay spelled that way here to
                    // match.
                    val respone = jsonObject1.getString("respone")
                    mainActivity!!.ErrorLog("trackdresponseundo", "ini $respone")
                    if (respone == "account not will deleted") {
                        cb.success("success")
                    } else {
                        cb.success("error")
                    }
                }
            })
    }


    /**
     * Lets the user choose when to delete. The undo endpoint is called first, and deletion goes
     * ahead only when its reply says the account is not marked for deletion. With the "now" option
     * the request is sent at once. With no option, the user must first type their email into a
     * prompt.
     */
    private fun popupDeleteUser() {
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_hapus_akun)
        dialog.setCanceledOnTouchOutside(true)
        if (dialog.window != null) {
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            dialog.window!!.setBackgroundDrawable(colorDrawable)
        }
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.show()

        var btnBatal = dialog.findViewById<LinearLayout>(R.id.btnBatal)
        var btnHapus = dialog.findViewById<LinearLayout>(R.id.btnHapus)
        val progressBar = dialog.findViewById<ProgressBar>(R.id.progress_bar)
        var grouptype = dialog.findViewById<RadioGroup>(R.id.rgHapus)
        // Empty until a radio button is chosen. rbLater keeps it empty, and any other checked id
        // sets "now".
        var option = ""
        grouptype.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
            option = when (checkedId) {
                R.id.rbLater -> {
                    ""
                }
                else -> {
                    "now"
                }
            }
        })

        // The spinner is shown as the check starts. It is hidden on a request error or after a
        // deletion callback.
        btnHapus.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            val list = JSONArray()
            list.put(mainActivity!!.email)
            mainActivity!!.serversearchRequest!!.CallDataInBackground(
                list,
                "/ApiUndodeleteuser",
                object : CallbackContext() {
                    override fun error(message: String?) {
                        super.error(message)
                        progressBar.visibility = View.GONE
                    }

                    override fun success(message: JSONObject?) {
                        super.success(message)
                        val stringMessage: String
                        val objMessage = JSONObject(message!!.toString())
                        stringMessage = objMessage.getString("result")
                        val jsonObject1 = JSONObject(stringMessage)
                        val respone = jsonObject1.getString("respone")
                        // Only a reply of "account not will deleted" continues to deletion; any
                        // other respone does nothing further.
                        if (respone == "account not will deleted") {
                            // A non-empty option, which can only be "now", goes straight to
                            // deleteUser without the prompt.
                            if (option != null && option != "") {
                                deleteUser(option, object : CallbackContext() {
                                    override fun error(message: String?) {
                                        super.error(message)
                                    }

                                    // Same handling as in popupHapusSekarang: preferences are
                                    // cleared and the user is signed out first, then the result
                                    // decides between the failure toast and recording the pending
                                    // deletion.
                                    override fun success(string1: String?) {
                                        super.success(string1)
                                        progressBar.visibility = View.GONE
                                        dialog.dismiss()
                                        val shrPref: SharedPreferences = mainActivity!!.getSharedPreferences(
                                            "komentar",
                                            Context.MODE_PRIVATE
                                        )
                                        val editor = shrPref.edit()
                                        editor.clear()
                                        editor.apply()
                                        signout()
                                        if (string1 == "error") {
                                            Toast.makeText(
                                                requireContext(),
                                                mainActivity!!.getString(R.string.messagetidakberhasilhapusakun),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            return
                                        }
                                        visibilityViewHapusAkun(true)
                                        mainActivity!!.userLocalData!!.deleteAccount = true
                                        mainActivity!!.userLocalData!!.result = string1
                                    }
                                })
                            } else {
                                // Reached when no option is set, including after choosing rbLater.
                                // The prompt's text field is compared with the activity's email
                                // before anything is sent.
                                val builder: AlertDialog.Builder =
                                    AlertDialog.Builder(mainActivity!!, R.style.AlertDialogTheme)
                                builder.setTitle(getString(R.string.title_alert))
                                builder.setMessage(
                                    getString(R.string.message_alert)
                                )
                                val input = EditText(context)

                                builder.setView(input)
                                builder.setPositiveButton(
                                    "OK"
                                ) { dialog, whichButton -> }
                                builder.setNegativeButton(
                                    resources.getString(R.string.cancel)
                                ) { dialog, whichButton ->
                                    dialog.cancel()
                                }

                                val alertDialog = builder.create()
                                alertDialog.setOnShowListener(object :
                                    DialogInterface.OnShowListener {
                                    override fun onShow(dialogInterface: DialogInterface) {
                                        // Full width and content height are set on the prompt
                                        // window once it is shown.
                                        alertDialog.window?.attributes?.height =
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                        alertDialog.window?.attributes?.width =
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)!!
                                            .setOnClickListener(object : View.OnClickListener {
                                                override fun onClick(view: View) {
                                                    val pass = input.text.toString()
                                                    // Any mismatch closes the prompt and sends nothing.
                                                    // For example, an email typed with different case
                                                    // does not match.
                                                    if (pass != mainActivity!!.email) {
                                                        dialogInterface.dismiss()
                                                        return
                                                    }
                                                    // option is empty on this path, so the request
                                                    // carries an empty status as its fourth element.
                                                    deleteUser(
                                                        option,
                                                        object : CallbackContext() {
                                                            override fun error(message: String?) {
                                                                super.error(message)
                                                            }

                                                            override fun success(string1: String?) {
                                                                super.success(string1)
                                                                progressBar.visibility =
                                                                    View.GONE
                                                                // dialog here is the outer deletion popup, not the
                                                                // email prompt.
                                                                dialog.dismiss()
                                                                val shrPref: SharedPreferences =
                                                                    mainActivity!!.getSharedPreferences(
                                                                        "komentar",
                                                                        Context.MODE_PRIVATE
                                                                    )
                                                                val editor =
                                                                    shrPref.edit()
                                                                editor.clear()
                                                                editor.apply()
                                                                signout()
                                                                if (string1 == "error") {
                                                                    Toast.makeText(
                                                                        requireContext(),
                                                                        mainActivity!!.getString(
                                                                            R.string.messagetidakberhasilhapusakun
                                                                        ),
                                                                        Toast.LENGTH_SHORT
                                                                    ).show()
                                                                    return
                                                                }
                                                                visibilityViewHapusAkun(true)
                                                                mainActivity!!.userLocalData!!.deleteAccount =
                                                                    true
                                                                mainActivity!!.userLocalData!!.result =
                                                                    string1
                                                            }
                                                        })
                                                }
                                            })
                                    }
                                })
                                alertDialog.show()
                            }
                        }
                    }
                })
        }

        btnBatal.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Posts a deletion request to /ApiCreatedeleteuser as [email, today, today plus 90 days,
     * status]. Both dates are yyyy-MM-dd in the default time zone; if today is day 10 of the year,
     * the second date is day 100, and Calendar rolls into the next year when needed. A "success"
     * respone reports "success" and rechecks the status. Any other respone, or a request error,
     * reports "error" through cb.success.
     */
    internal fun deleteUser(status: String, cb: CallbackContext) {
        try {
            val cal = Calendar.getInstance()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            val currentDate: String = dateFormat.format(cal.time)
            // The current date is formatted before the 90 days are added. This order is what makes
            // the two list entries differ.
            cal.add(Calendar.DAY_OF_YEAR, 90)
            val dateDelete: String = dateFormat.format(cal.time)
            val list = JSONArray()
            list.put(mainActivity!!.email)
            list.put(currentDate)
            list.put(dateDelete)
            list.put(status)
            mainActivity!!.serversearchRequest!!.CallDataInBackground(
                list,
                "/ApiCreatedeleteuser",
                object : CallbackContext() {
                    override fun error(message: String?) {
                        super.error(message)
                        cb.success("error")
                    }

                    override fun success(message: JSONObject?) {
                        super.success(message)
                        val stringMessage: String
                        val objMessage = JSONObject(message!!.toString())
                        stringMessage = objMessage.getString("result")
                        val jsonObject1 = JSONObject(stringMessage)
                        val respone = jsonObject1.getString("respone")
                        if (respone == "success") {
                            cb.success("success")
                            // Rechecking right after success updates the panel text with the
                            // server's own deleted_at date.
                            checkStatusDelete()
                        } else {
                            cb.success("error")
                        }
                    }
                })
        } catch (e: java.lang.Exception) {
            // Exceptions while building or sending the request are only printed, and cb receives
            // no call in that case.
            e.printStackTrace()
        }
    }

    /**
     * The null check lets this be called before onCreateView has found the panel.
     */
    internal fun visibilityViewHapusAkun(visibility: Boolean) {
        if (viewStatusHapus != null) viewStatusHapus!!.visibility =
            if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * Asks /Apicekdeleteuser about the current email and updates the pending panel and the delete
     * entry from the reply. A blank email sends nothing and only hides the panel.
     */
    internal fun checkStatusDelete() {
        try {
            if (!mainActivity!!.email.isBlank()) {
                val list = JSONArray()
                list.put(mainActivity!!.email)
                mainActivity!!.serversearchRequest!!.CallDataInBackground(
                    list,
                    "/Apicekdeleteuser",
                    object : CallbackContext() {
                        override fun error(message: String?) {
                            super.error(message)
                            Log.d("trackdhapusakunerror", "message: $message")
                        }

                        override fun success(message: JSONObject?) {
                            super.success(message)
                            Log.d("trackdhapusakun", "message $message")
                            val stringMessage: String
                            val objMessage = JSONObject(message.toString())
                            stringMessage = objMessage.getString("result")
                            val results = JSONObject(stringMessage)
                            // A reply with no "user" entry, or a null one, leaves both views
                            // unchanged.
                            if (results.has("user") && !results.isNull("user")) {
                                val objData = results.getJSONObject("user")
                                val status = objData.getString("status")
                                val submitAt = objData.getString("submit_at")
                                val deletedAt = objData.getString("deleted_at")
                                // "waiting" shows the countdown and hides the delete entry.
                                // "deleted" changes nothing. Any other status hides the panel and
                                // shows the delete entry.
                                if (status == "waiting") {
                                    calculateDelete(submitAt, deletedAt)
                                    visibilityViewHapusAkun(true)
                                    llDeleteAccount?.visibility = View.GONE
                                } else if (status != "deleted") {
                                    visibilityViewHapusAkun(false)
                                    llDeleteAccount?.visibility = View.VISIBLE
                                }
                            }
                        }
                    })
            } else
                visibilityViewHapusAkun(false)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @Throws(ParseException::class)
    private fun calculateDelete(submitAt: String, deletedAt: String) {
        val cal = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        // Today is formatted and parsed again so it sits at midnight, like deleted_at. For
        // deleted_at 30 days ahead, diff is 30 × 86,400,000 ms and daysLeft is 30. A date in the
        // past gives a negative count.
        val currentDate: Date = dateFormat.parse(dateFormat.format(cal.time))
        val deletedDate: Date = dateFormat.parse(deletedAt)
        Log.d("trackdtanggal", "submit $submitAt, dekete $deletedAt")
        val diff: Long = deletedDate.time - currentDate.time
        // TimeUnit.DAYS.convert drops any remainder, so a difference just under a whole day counts
        // as one day fewer.
        daysLeft = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
        tvStatusHapus?.text =
            "Permohonan hapus akun Anda sudah diterima, data akan dihapus permanen dalam $daysLeft hari lagi."
    }

    fun signout() {
        // The local state is reset only when the activity's signOut reports success. On error the
        // user sees the message and stays logged in.
        mainActivity!!.signOut(object : CallbackContext() {
            override fun success(string: String?) {
                super.success(string)
                mainActivity!!.email = ""
                userLocalData!!.userLoggedIn = false
                tvUser!!.text = mainActivity!!.getString(R.string.sign_in)
                tvUser!!.setBackgroundResource(R.drawable.bg_rounded_accenthome)
                // Local purchase data is cleared only while "inappgoogle" is false. updateUI sets
                // that flag to false after each successful Google lookup, so such sessions lose
                // their local purchase on sign-out.
                if(!userLocalData!!.getBooleanKeyValue("inappgoogle")) {
                    userLocalData!!.purchased = false
                    userLocalData!!.purchaseExpires = 0L
                    // The expiry is reset in the activity as well as in userLocalData, so the two
                    // agree on 0.
                    mainActivity!!.setExpireData(0L, null  )
                }
                // llFamily and llSignUp keep their current visibility here; only the entries
                // listed are hidden.
                tvUsername!!.visibility = View.GONE
                tvUsername!!.text = mainActivity!!.getString(R.string.login_signup1)
                llSignOut!!.visibility = View.GONE
                llDeleteAccount!!.visibility = View.GONE
                llProfile!!.visibility = View.GONE
            }

            override fun error(message: String?) {
                super.error(message)
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Shown after application data is cleared. It cannot be dismissed, and Ok restarts the app.
     */
    fun alertOk() {
        mainActivity!!.let {
            val builder = AlertDialog.Builder(it, R.style.AlertDialogTheme)
            builder.setTitle(it.getString(R.string.clear_success))
            builder.setMessage(it.getString(R.string.clear_restart))
            builder.setCancelable(false)
            builder.setPositiveButton("Ok") { dialog, which ->
                mainActivity!!.restartApp()
            }
            builder.show()
        }
    }


    /**
     * Non-cancelable confirmation for a language switch. Yes applies the new Locale before
     * restarting the activity, so the restarted activity starts after the locale change.
     */
    fun alertChangeLocal(language_code: String) {
        mainActivity!!.let {
            val builder = AlertDialog.Builder(it, R.style.AlertDialogTheme)
            builder.setTitle(it.getString(R.string.app_name_v2))
            builder.setMessage(it.getString(R.string.perlu_restart))
            builder.setCancelable(false)
            builder.setPositiveButton(getString(R.string.b_ya)) { dialog, which ->
                mainActivity!!.updateLocale(requireContext(), Locale(language_code))
                mainActivity!!.restartAcitivty(true)
            }
            builder.setNegativeButton(getString(R.string.b_tidak)) { dialog, which ->

            }
            builder.show()
        }
    }

    /**
     * Confirms clearing all application data. On yes the data is cleared and alertOk forces a
     * restart.
     */
    fun confirmDelete() {
        mainActivity!!.let {
            val builder = AlertDialog.Builder(it, R.style.AlertDialogTheme)
            builder.setTitle(it.getString(R.string.title_alert_clear))
            builder.setMessage(it.getString(R.string.msg_alert_clear))
            builder.setCancelable(false)
            builder.setPositiveButton(getString(R.string.b_ya)) { dialog, which ->
                mainActivity!!.clearApplicationData()
                alertOk()
            }
            builder.setNegativeButton(getString(R.string.b_tidak)) { dialog, which ->

            }
            builder.show()
        }
    }

    /**
     * With a Google account, its email is set on the activity and resolved through getNamaUser.
     * Success stores a UserLogin and shows the logged-in views; error shows the logged-out views.
     * A null account shows the logged-out views directly.
     */
    fun updateUI(account: GoogleSignInAccount?) {
        try {
            if (account != null) {
                // account.email!! throws when the account has no email. The catch at the end only
                // prints it.
                mainActivity!!.email = account.email!!
                mainActivity!!.getNamaUser(
                    account.email!!,
                    object : CallbackContext() {
                        override fun error(message: String?) {
                            super.error(message)
                            // A failed lookup marks the user logged out even though a Google
                            // account exists.
                            userLocalData!!.userLoggedIn = false
                            tvUsername!!.visibility = View.GONE
                            tvUser!!.text = getString(R.string.sign_in)
                            tvUser!!.background = resources.getDrawable(R.drawable.bg_rounded_accenthome)
                            llSignOut!!.visibility = View.GONE
                            llDeleteAccount?.visibility = View.GONE
                            llProfile!!.visibility = View.GONE
                            llSignUp!!.visibility = View.VISIBLE
                            Glide.with(mainActivity!!.applicationContext).load(R.drawable.profile)
                                .thumbnail(0.5F).apply(RequestOptions.circleCropTransform())
                                .into(mFoto!!)
                        }

                        override fun success(jsonObject: JSONObject?) {
                            // requireNotNull throws IllegalArgumentException on a null reply and
                            // smart-casts jsonObject to non-null for the reads below.
                            requireNotNull(jsonObject)
                            super.success(jsonObject)
                            var photoUrl = account.photoUrl
                            // Marks this session as coming from the Google lookup. signout reads
                            // this flag to decide whether to clear purchases.
                            userLocalData!!.setBooleanKeyValue("inappgoogle", false)
                            tvUsername!!.visibility = View.VISIBLE
                            // tvUsername is hidden when the account has a photo URL longer than
                            // ten characters, and shown otherwise.
                            if (photoUrl != null && photoUrl.toString().length > 10) {
                                tvUsername!!.visibility = View.GONE
                                Glide.with(requireContext()).load(photoUrl).thumbnail(0.5F)
                                    .apply(RequestOptions.circleCropTransform()).into(mFoto!!)
                            } else {
                                tvUsername!!.visibility = View.VISIBLE
                                Glide.with(mainActivity!!.applicationContext)
                                    .load(R.drawable.profile).thumbnail(0.5F)
                                    .apply(RequestOptions.circleCropTransform()).into(mFoto!!)
                            }
                            val loginusr = UserLogin()
                            // optString returns an empty string for any field missing from the
                            // reply.
                            loginusr.username = jsonObject.optString("email")
                            loginusr.name = jsonObject.optString("name")
                            loginusr.phone = jsonObject.optString("phone")
                            // A null photoUrl becomes the text "null". It is only four characters
                            // long, so the length checks above ten treat it as no photo.
                            loginusr.googlefoto = photoUrl.toString()
                            loginusr.active = 1
                            loginusr.kelasId = ""
                            loginusr.status = 1
                            // The UserLogin is stored before the logged-in flag is set, so readers
                            // of userLoggedIn find a stored user.
                            userLocalData!!.storeUserLogin(loginusr)
                            userLocalData!!.userLoggedIn = true
                            llSignOut!!.visibility = View.VISIBLE
                            llDeleteAccount?.visibility = View.VISIBLE
                            llProfile!!.visibility = View.VISIBLE
                            llSignUp!!.visibility = View.GONE
                            // The avatar is drawn again from the stored "googlefoto" value with
                            // the same ten-character rule. Whatever that value holds decides the
                            // final image.
                            val googleFoto = userLocalData!!.getStringKeyValue("googlefoto")
                            mainActivity!!.logs("Photo Url current$googleFoto")
                            if (googleFoto == null || googleFoto.length == 0 || googleFoto == "" || googleFoto.length <= 10) {
                                mainActivity!!.runOnUiThread {
                                    Glide.with(requireContext()).load(R.drawable.profile)
                                        .thumbnail(0.5F)
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(mFoto!!)
                                }
                            } else {
                                mainActivity!!.runOnUiThread {
                                    Glide.with(requireContext()).load(googleFoto).thumbnail(0.5F)
                                        .apply(RequestOptions.circleCropTransform()).into(mFoto!!)
                                }
                            }
                            // The Google email is also stored under the "username" key in the
                            // activity's store.
                            mainActivity!!.userLocalData!!.storeKeyValue("username", account.email)
                        }
                    })
            } else {
                // The logged-out views for a missing Google account, including the cleared
                // username text.
                tvUser!!.text = getString(R.string.sign_in)
                tvUsername!!.text = ""
                tvUsername!!.visibility = View.GONE
                llSignOut!!.visibility = View.GONE
                llDeleteAccount!!.visibility = View.GONE
                userLocalData!!.userLoggedIn = false
                llProfile!!.visibility = View.GONE
                llSignUp!!.visibility = View.VISIBLE
                Glide.with(mainActivity!!.applicationContext).load(R.drawable.profile)
                    .thumbnail(0.5F).apply(
                        RequestOptions.circleCropTransform()
                    ).into(mFoto!!)
            }
        } catch (e: Exception) {
            // Exceptions thrown directly in updateUI are printed and leave the views as they were.
            e.printStackTrace()
        }
    }

    /**
     * Refreshes the update notice, the subscription date and the login views each time the
     * fragment resumes. When logged out, it also resolves the last Google account again.
     */
    override fun onResume() {
        super.onResume()
        mainActivity!!.let {
            Log.d("MyAccount", "Resume")
            var locoVersi = userLocalData!!.getStringKeyValue("locoVersi")
            var curLocoVersi = userLocalData!!.getStringKeyValue("currentLocoVersi")
            if (!locoVersi.equals(curLocoVersi)) {
                tvInfoUpdate?.visibility = View.VISIBLE
            } else {
                tvInfoUpdate?.visibility = View.GONE
            }

            // Only the date is refreshed here; the Pro labels and the product description keep the
            // state from onCreateView or onHiddenChanged.
            if(myView != null){
                var mTglLangganan = myView!!.findViewById<TextView>(R.id.mInfoLangganan)
                val actionBar = it.supportActionBar
                if (mainActivity!!.isPro()) {
                    var expDate = userLocalData!!.getPurchaseExpires()
                    // expDate!! throws if the activity reports Pro without a stored expiry.
                    mTglLangganan.text =
                        MainActivity.getDate(expDate!!, "dd MMM yyyy")
                } else {
                    mTglLangganan.text = ""
                }
            }
            // The bottom navigation is shown again on each resume.
            mainActivity!!.showBottomNavigation()
            if (userLocalData!!.userLoggedIn) {
                llSignOut!!.visibility = View.VISIBLE
                llDeleteAccount!!.visibility = View.VISIBLE
                tvUser!!.text = userLocalData!!.loggedUser.name
                tvUser!!.background = null
                tvUsername!!.text = userLocalData!!.loggedUser.username
                llProfile!!.visibility = View.VISIBLE
                tvUsername!!.visibility = View.VISIBLE
                llSignUp!!.visibility = View.GONE
            } else {
                tvUsername!!.visibility = View.GONE
                llProfile!!.visibility = View.GONE
                llSignOut!!.visibility = View.GONE
                llDeleteAccount!!.visibility = View.GONE
                // Sign-in styling is applied first; updateUI then decides the final state from the
                // last Google account.
                tvUser!!.setBackgroundResource(R.drawable.bg_rounded_accenthome)
                val account = GoogleSignIn.getLastSignedInAccount(mainActivity!!)
                updateUI(account)
            }
        }
    }

    /**
     * Hides each listed activity menu item except mn_bagiapps, which is shown. Every id must exist
     * in the menu the activity inflated, because each findItem result is used without a null
     * check.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.mn_bagikan).isVisible = false
        menu.findItem(R.id.mn_font).isVisible = false
        menu.findItem(R.id.mn_bagiapps).isVisible = true
        menu.findItem(R.id.mn_fontsize).isVisible = false
        menu.findItem(R.id.action_filter).isVisible = false
        menu.findItem(R.id.mn_laporkan).isVisible = false
        menu.findItem(R.id.mn_indexing).isVisible = false
        menu.findItem(R.id.mn_info).isVisible = false
        menu.findItem(R.id.mAudio).isVisible = false
        menu.findItem(R.id.mReading).isVisible = false
        menu.findItem(R.id.mnMatan).isVisible = false
    }


    /**
     * Reached from changeLocale while "adaEnglish" is false. On confirm it clears application data
     * and asks for a restart through alertOk; cancel leaves the language unchanged.
     */
    fun confirmClearData() {
        mainActivity!!.let {
            val builder = AlertDialog.Builder(it, R.style.AlertDialogTheme)
            builder.setTitle(it.getString(R.string.title_alert_clear))
            builder.setMessage(it.getString(R.string.msg_regenerate_data))
            builder.setCancelable(false)
            builder.setPositiveButton(getString(R.string.b_generate)) { dialog, which ->
                mainActivity!!.clearApplicationData()
                alertOk()
            }
            builder.setNegativeButton(getString(R.string.batal)) { dialog, which ->

            }
            builder.show()
        }
    }

    /**
     * Holds the most recently attached instance, set in onAttach. It is private to this class.
     */
    companion object {
        @JvmStatic
        private var fragmentAccount: FragmentAccount? = null
    }
}
