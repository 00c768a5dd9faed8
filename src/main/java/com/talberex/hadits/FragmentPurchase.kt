/*
 * Shows a subscription upgrade screen with three tiers, each offered monthly or yearly, and starts
 * purchases, restores and subscription checks through the host MainActivity. On creation it builds
 * a BillingClient that reports purchase updates back to this fragment. Once connected,
 * geHistoryPurchases fills listPurchase and calls updatePrice, which fills either listProductOld
 * from cached JSON details or listProductNew from a live product-details query. setListProduct
 * turns whichever list is filled into a RecyclerView adapter showing three entries picked by
 * isBulanan, and resets selectedPurchase to 0. The purchase button maps isBulanan and
 * selectedPurchase to a product id and buys it through buyProductNew or buyProduct, depending on
 * isNewBilling.
 */
package com.talberex.hadits

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.billing.BillingClientWrapper
import com.facebook.shimmer.ShimmerFrameLayout

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as a fragment and also as the purchase listener of its own BillingClient, because
 * onCreateView passes this fragment to setListener.
 */
class FragmentPurchase : Fragment(), PurchasesUpdatedListener {
    private var frPurchase: RelativeLayout? = null
    /**
     * Created in onCreateView from the fragment context and used for the login check and for
     * cached product-detail strings keyed by product id. Reading it before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userLocalData: UserLocalData
    /**
     * Maps a productId to that product's purchase-history JSON. onCreateView starts it empty and
     * geHistoryPurchases replaces it whole. Both adapters receive it.
     */
    private lateinit var listPurchase: JSONObject
    /**
     * Nullable because it is assigned partway through onCreateView, after listeners that already
     * call visibilityProgressBar are set up, so that method checks for null.
     */
    private var progressBar: ProgressBar? = null
    /**
     * getSkuDetails hides this view once the query is dispatched and shows it when building the
     * query throws.
     */
    private var viewError: LinearLayout? = null
    /**
     * The host cast to MainActivity in onCreateView, so hosting this fragment in any other
     * activity throws ClassCastException there. Inside this class the name shadows the Fragment
     * activity property, so this.activity refers to this field.
     */
    private lateinit var activity: MainActivity
    private var serverRequest: ServerRequest? = null
    /**
     * Tier index read by the purchase button: 0 maps to the ".android.pro." ids, 1 to
     * ".bundle.pro.", and any other value to ".family.pro.". setListProduct sets it back to 0 on
     * every rebuild.
     */
    var selectedPurchase: Int = 0
    private var rvPurchase: RecyclerView? = null
    private var mShimmerViewContainer: ShimmerFrameLayout? = null
    /**
     * True selects the ".monthly" ids, the first three cached entries of listProductOld and
     * positions 0, 2 and 4 of listProductNew. False selects the yearly counterparts. It starts
     * true, so the screen opens on monthly.
     */
    private var isBulanan: Boolean = true
    /**
     * Holds six cached detail objects in the order updatePrice adds them: android, bundle and
     * family monthly at indices 0 to 2, then the same three yearly at indices 3 to 5.
     */
    private val listProductOld: ArrayList<JSONObject> = ArrayList()
    /**
     * Holds ProductDetails in the order the query returns them. setListProduct reads positions 0,
     * 2 and 4 for monthly and 1, 3 and 5 for yearly, so it needs at least six entries alternating
     * monthly and yearly per tier.
     */
    private var listProductNew: MutableList<ProductDetails> = ArrayList()

    /**
     * updatePrice sets this to false and getSkuDetails sets it to true. The purchase handler uses
     * it to decide whether to search listProductNew or to pass a bare product id to buyProduct.
     */
    private var isNewBilling: Boolean = false


    /**
     * The six tier cards. A card click gives one card the selected background and resets the other
     * five.
     */
    private var mSingleMonthly: LinearLayout? = null
    private var mSingleYearly: LinearLayout? = null
    private var mBundleMonthly: LinearLayout? = null
    private var mBundleYearly: LinearLayout? = null
    private var mFamilyMonthly: LinearLayout? = null
    private var mFamilyYearly: LinearLayout? = null
    /**
     * Radios that mirror the highlighted card; the mXxxRadio helpers check exactly one of them.
     */
    private var mSingleMonthlyRadio: RadioButton? = null
    private var mSingleYearlyRadio: RadioButton? = null
    private var mBundleMonthlyRadio: RadioButton? = null
    private var mBundleYearlyRadio: RadioButton? = null
    private var mFamilyMonthlyRadio: RadioButton? = null
    private var mFamilyYearlyRadio: RadioButton? = null
    /**
     * Shows the locale-dependent promo text, parsed from HTML so its <b> tags render as bold.
     */
    private var mPromo: TextView? = null
    private var mSingleMonthlyFirst: TextView? = null
    private var mSingleYearlyFirst: TextView? = null
    private var mBundleMonthlyFirst: TextView? = null
    private var mBundleYearlyFirst: TextView? = null
    private var mFamilyMonthlyFirst: TextView? = null
    private var mFamilyYearlyFirst: TextView? = null
    private var mSingleMonthlySecond: TextView? = null
    private var mSingleYearlySecond: TextView? = null
    private var mBundleMonthlySecond: TextView? = null
    private var mBundleYearlySecond: TextView? = null
    private var mFamilyMonthlySecond: TextView? = null
    private var mFamilyYearlySecond: TextView? = null
    private var mSingleMonthlySecondPPn: TextView? = null
    private var mSingleYearlySecondPPn: TextView? = null
    private var mBundleMonthlySecondPPn: TextView? = null
    private var mBundleYearlySecondPPn: TextView? = null
    private var mFamilyMonthlySecondPPn: TextView? = null
    private var mFamilyYearlySecondPPn: TextView? = null
    private var mSingleMonthlyLinear: LinearLayout? = null
    private var mSingleYearlyLinear: LinearLayout? = null
    private var mBundleMonthlyLinear: LinearLayout? = null
    private var mBundleYearlyLinear: LinearLayout? = null
    private var mFamilyMonthlyLinear: LinearLayout? = null
    private var mFamilyYearlyLinear: LinearLayout? = null
    private var tSingleMonthlyPrice: TextView? = null
    private var tSingleYearlyPrice: TextView? = null
    private var tBundleMonthlyPrice: TextView? = null
    private var tBundleYearlyPrice: TextView? = null
    private var tFamilyMonthlyPrice: TextView? = null
    private var tFamilyYearlyPrice: TextView? = null
    private var tSingleMonthlyInfo: TextView? = null
    private var tSingleYearlyInfo: TextView? = null
    private var tBundleMonthlyInfo: TextView? = null
    private var tBundleYearlyInfo: TextView? = null
    private var tFamilyMonthlyInfo: TextView? = null
    private var tFamilyYearlyInfo: TextView? = null
    private var viewYearly: LinearLayout? = null
    private var viewMonthly: LinearLayout? = null
    /**
     * show() and hide() on a fragment do not trigger onResume, so the bottom navigation is also
     * hidden here whenever the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            activity.hideBottomNavigation()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reset to an empty object so an adapter built before the history arrives gets an empty
        // map instead of touching an uninitialized lateinit.
        listPurchase = JSONObject()
        // The theme is set before inflate so that views created from the layout can resolve
        // attributes from AppThemeMaterial.
        requireContext().setTheme(R.style.AppThemeMaterial)
        val v = inflater.inflate(R.layout.fragment_purchase, container, false)
        activity = getActivity() as MainActivity
        serverRequest = ServerRequest(activity)
        userLocalData = UserLocalData(context)

        // Without this call the fragment takes no part in the options menu, and
        // onPrepareOptionsMenu below would not be called for it.
        setHasOptionsMenu(true)

        val bPro = v.findViewById<Button>(R.id.bPro)
        val bPurchase = v.findViewById<LinearLayout>(R.id.bPurchase)
        // Starts a purchase for the tier and period currently chosen by selectedPurchase and
        // isBulanan.
        bPurchase.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    // The progress bar is shown first and hidden again on the login early return.
                    // On the purchase path, onPurchasesUpdated hides it.
                    visibilityProgressBar(true)
                    // A purchase needs a logged-in user; otherwise a message is shown and no
                    // billing flow starts.
                    if (!userLocalData.userLoggedIn) {
                        visibilityProgressBar(false)
                        activity.showMessage(
                            "Purchase",
                            getString(R.string.info_login_purchase)
                        )
                        return
                    }

                    // Example: isBulanan = false and selectedPurchase = 1 give
                    // "com.talberex.hadits.bundle.pro.yearly", while isBulanan = true and
                    // selectedPurchase = 2 give "com.talberex.hadits.family.pro.monthly".
                    val prod: String
                    if (isBulanan) {
                        prod =
                            if (selectedPurchase == 0)
                                "com.talberex.hadits.android.pro.monthly"
                            else if (selectedPurchase == 1)
                                "com.talberex.hadits.bundle.pro.monthly"
                            else
                                "com.talberex.hadits.family.pro.monthly"
                    } else {
                        prod =
                            if (selectedPurchase == 0)
                                "com.talberex.hadits.android.pro.yearly"
                            else if (selectedPurchase == 1)
                                "com.talberex.hadits.bundle.pro.yearly"
                            else
                                "com.talberex.hadits.family.pro.yearly"
                    }
                    Log.d("trackdpurchaseprod", "prod $prod")
                    // Live details are used here: the loop launches buyProductNew for each entry
                    // whose productId equals prod. If no entry matches, no purchase flow starts.
                    if (isNewBilling) {
                        for (productDetails in listProductNew) {
                            if (prod == productDetails.productId)
                                activity.buyProductNew(
                                    skuD = productDetails.productId,
                                    productDetails = productDetails,
                                    onBuyNewCallback = OnBuyNewCallback(this@FragmentPurchase)
                                )
                        }
                    } else {
                        // Cached-details path: only the id string is passed, and the host resolves
                        // the product itself.
                        activity.buyProduct(
                            skuD = prod,
                            onBuyOld = OnBuyOldCallback(this@FragmentPurchase)
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })

        // The button label is the host's price string for this id with a fixed suffix appended.
        bPro.setText(activity.getProductPrice("com.talberex.hadits.pro") + "/bulan")
        bPro.setOnClickListener {
            activity.buyProduct(
                "com.talberex.hadits.pro",
                OnBuyMonthlyCallback(this@FragmentPurchase)
            )
        }
        // Same as bPro, for the yearly id and with the callback for the yearly purchase.
        val bYearly = v.findViewById<Button>(R.id.bYearly)
        bYearly.setText(activity.getProductPrice("com.talberex.hadits.pro.yearly") + "/tahun")
        bYearly.setOnClickListener {
            activity.buyProduct(
                "com.talberex.hadits.pro.yearly",
                OnBuyYearlyCallback(this@FragmentPurchase)
            )
        }
        // Tapping the arrow hides it for the rest of this view's life.
        val scrollDown = v.findViewById<ImageView>(R.id.mScrollDown)
        scrollDown.setOnClickListener {
            activity.screenSize
            scrollDown.visibility = View.GONE
        }

        frPurchase = v.findViewById(R.id.frPurchase)
        val mPayment = v.findViewById<TextView>(R.id.mPayment)
        // Shows a fixed informational dialog about paying with vouchers instead of card billing.
        mPayment.setOnClickListener {
            activity.showMessage(
                "Hanya Punya Uang Cash?",
                "Sekarang Anda sudah bisa Upgrade ke PRO dengan membeli Google Play gift card (voucher Google Play) di gerai minimarket ataupun di marketplace (Tokopedia, Bukalapak, dll).\n\nCara menggunakannya dapat dilihat pada bagian belakang Google Play gift card yang Anda beli.\n\nHubungi support@app.example jika membutuhkan bantuan."
            )
        }
        // Restore checks login on the host's userLocalData rather than on this fragment's copy.
        val mRestore = v.findViewById<LinearLayout>(R.id.mRestore)
        mRestore.setOnClickListener {
            if (!activity.userLocalData!!.userLoggedIn) {
                activity.showMessage(
                    "Purchase",
                    getString(R.string.restore_login2)
                )
                return@setOnClickListener
            }

            visibilityProgressBar(true)
            // Click listeners run on the UI thread, and runOnUiThread runs the Runnable
            // immediately when already on that thread, so the restore starts synchronously here.
            activity.runOnUiThread(OnRestoreRunnable(this@FragmentPurchase))
        }

        val mSubs = v.findViewById<TextView>(R.id.mSubs)
        mSubs.setOnClickListener {
            activity.setActivePage("subs_info")
        }

        val mTerms = v.findViewById<TextView>(R.id.mTerms)
        mTerms.setOnClickListener {
            activity.setActivePage("terms")
        }

        val mPrivacy = v.findViewById<TextView>(R.id.mPrivacy)
        mPrivacy.setOnClickListener {
            activity.setActivePage("privacy")
        }


        // Allows pending transactions for prepaid plans and one-time products. The builder is
        // passed to enablePendingPurchases below.
        val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
            .enablePrepaidPlans().enableOneTimeProducts().build()
        activity.checkPro(null)
        // Must be built before startServiceConnection, which reads this lateinit field.
        mBillingClient =
            BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases(
                pendingPurchasesParams
            ).build()
        // The history load, and with it updatePrice, runs only when setup reports OK. A non-OK
        // setup leaves the Runnable unrun, so this path builds no product list.
        startServiceConnection(object : Runnable {
            override fun run() {
                geHistoryPurchases()
            }
        })


        this.progressBar = v.findViewById(R.id.progress_bar_purhcase)
        this.viewError = v.findViewById(R.id.viewError)

        this.viewMonthly = v.findViewById(R.id.mMonthly)
        this.viewYearly = v.findViewById(R.id.mYearly)

        this.mSingleMonthly = v.findViewById(R.id.mSingleMonthly)
        this.mSingleYearly = v.findViewById(R.id.mSingleYearly)
        this.mBundleMonthly = v.findViewById(R.id.mBundleMonthly)
        this.mBundleYearly = v.findViewById(R.id.mBundleYearly)
        this.mFamilyMonthly = v.findViewById(R.id.mFamilyMonthly)
        this.mFamilyYearly = v.findViewById(R.id.mFamilyYearly)

        this.mSingleMonthlyRadio = v.findViewById(R.id.mSingleMonthlyRadio)
        this.mSingleYearlyRadio = v.findViewById(R.id.mSingleYearlyRadio)
        this.mBundleMonthlyRadio = v.findViewById(R.id.mBundleMonthlyRadio)
        this.mBundleYearlyRadio = v.findViewById(R.id.mBundleYearlyRadio)
        this.mFamilyMonthlyRadio = v.findViewById(R.id.mFamilyMonthlyRadio)
        this.mFamilyYearlyRadio = v.findViewById(R.id.mFamilyYearlyRadio)

        this.mPromo = v.findViewById(R.id.tvPromo)
        this.mSingleMonthlyFirst = v.findViewById(R.id.mSingleMonthlyFirst)
        this.mSingleYearlyFirst = v.findViewById(R.id.mSingleYearlyFirst)
        this.mBundleMonthlyFirst = v.findViewById(R.id.mBundleMonthlyFirst)
        this.mBundleYearlyFirst = v.findViewById(R.id.mBundleYearlyFirst)
        this.mFamilyMonthlyFirst = v.findViewById(R.id.mFamilyMonthlyFirst)
        this.mFamilyYearlyFirst = v.findViewById(R.id.mFamilyYearlyFirst)

        this.mSingleMonthlySecond = v.findViewById(R.id.mSingleMonthlySecond)
        this.mSingleYearlySecond = v.findViewById(R.id.mSingleYearlySecond)
        this.mBundleYearlySecond = v.findViewById(R.id.mBundleYearlySecond)
        this.mFamilyYearlySecond = v.findViewById(R.id.mFamilyYearlySecond)

        this.mSingleMonthlyLinear = v.findViewById(R.id.mSingleMonthlyLinear)
        this.mSingleYearlyLinear = v.findViewById(R.id.mSingleYearlyLinear)
        this.mBundleMonthlyLinear = v.findViewById(R.id.mBundleMonthlyLinear)
        this.mBundleYearlyLinear = v.findViewById(R.id.mBundleYearlyLinear)
        this.mFamilyMonthlyLinear = v.findViewById(R.id.mFamilyMonthlyLinear)
        this.mFamilyYearlyLinear = v.findViewById(R.id.mFamilyYearlyLinear)

        this.tSingleMonthlyInfo = v.findViewById(R.id.mSingleMonthlyInfo)
        this.tSingleYearlyInfo = v.findViewById(R.id.mSingleYearlyInfo)
        this.tBundleMonthlyInfo = v.findViewById(R.id.mBundleMonthlyInfo)
        this.tBundleYearlyInfo = v.findViewById(R.id.mBundleYearlyInfo)
        this.tFamilyMonthlyInfo = v.findViewById(R.id.mFamilyMonthlyInfo)
        this.tFamilyYearlyInfo = v.findViewById(R.id.mFamilyYearlyInfo)

        this.rvPurchase = v.findViewById(R.id.rv_purchase)
        mShimmerViewContainer = v.findViewById(R.id.shimmer_view_container);

        // "ar" and "en" both get the English promo text, and every other language gets the
        // Indonesian text. The same string is reused by the period toggles below.
        var info: String
        when (Locale.getDefault().language) {
            "ar" -> {
                info =
                    "By <b>upgrading to PRO,</b> you will <b>contribute</b> to the development of the Hadith app, ensuring it <b>continues to serve</b> <b>hundreds of thousands of active Muslim users</b> of the Hadith Encyclopedia worldwide."
            }

            "en" -> {
                info =
                    "By <b>upgrading to PRO,</b> you will <b>contribute</b> to the development of the Hadith app, ensuring it <b>continues to serve</b> <b>hundreds of thousands of active Muslim users</b> of the Hadith Encyclopedia worldwide."
            }

            else -> {
                info =
                    "Dengan <b>upgrade PRO,</b> Anda akan <b>berkontribusi</b> dalam pengembangan aplikasi Hadits berbahasa Indonesia terlengkap agar bisa <b>terus digunakan</b> oleh <b>ratusan ribu umat muslim</b> pengguna aktif Ensiklopedi Hadits di seluruh dunia."
            }
        }
        mPromo!!.setText(
            HtmlCompat.fromHtml(
                info,
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        )

        // Every card handler follows one pattern: set the backgrounds, check the matching radio,
        // apply the selected colors to this card and the neutral colors to the other five, then
        // set isSelected. These handlers change only appearance and do not write selectedPurchase
        // or isBulanan.
        mSingleMonthly!!.setOnClickListener {
            mSingleMonthly!!.setBackgroundResource(R.drawable.bg_selected_upgrade_pro)
            mSingleYearly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mBundleMonthly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mBundleYearly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mFamilyMonthly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mFamilyYearly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)

            mSingleMonthlyRadio()
            mSingleMonthlySelected()
            mSingleYearly()
            mBundleMonthly()
            mBundleYearly()
            mFamilyMonthly()
            mFamilyYearly()

            mSingleMonthly!!.isSelected = true
            mSingleYearly!!.isSelected = false
            mBundleMonthly!!.isSelected = false
            mBundleYearly!!.isSelected = false
            mFamilyMonthly!!.isSelected = false
            mFamilyYearly!!.isSelected = false
        }

        // Same pattern with the single yearly card highlighted.
        mSingleYearly!!.setOnClickListener {
            mSingleMonthly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mSingleYearly!!.setBackgroundResource(R.drawable.bg_selected_upgrade_pro)
            mBundleMonthly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mBundleYearly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mFamilyMonthly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mFamilyYearly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)

            mSingleYearlyRadio()
            mSingleMonthly()
            mSingleYearlySelected()
            mBundleMonthly()
            mBundleYearly()
            mFamilyMonthly()
            mFamilyYearly()

            mSingleMonthly!!.isSelected = false
            mSingleYearly!!.isSelected = true
            mBundleMonthly!!.isSelected = false
            mBundleYearly!!.isSelected = false
            mFamilyMonthly!!.isSelected = false
            mFamilyYearly!!.isSelected = false
        }

        // Same pattern with the bundle monthly card highlighted.
        mBundleMonthly!!.setOnClickListener {
            mSingleMonthly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mSingleYearly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mBundleMonthly!!.setBackgroundResource(R.drawable.bg_selected_upgrade_pro)
            mBundleYearly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mFamilyMonthly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mFamilyYearly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)

            mBundleMonthlyRadio()
            mSingleMonthly()
            mSingleYearly()
            mBundleMonthlySelected()
            mBundleYearly()
            mFamilyMonthly()
            mFamilyYearly()

            mSingleMonthly!!.isSelected = false
            mSingleYearly!!.isSelected = false
            mBundleMonthly!!.isSelected = true
            mBundleYearly!!.isSelected = false
            mFamilyMonthly!!.isSelected = false
            mFamilyYearly!!.isSelected = false
        }

        // Same pattern with the bundle yearly card highlighted.
        mBundleYearly!!.setOnClickListener {
            mSingleMonthly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mSingleYearly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mBundleMonthly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mBundleYearly!!.setBackgroundResource(R.drawable.bg_selected_upgrade_pro)
            mFamilyMonthly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mFamilyYearly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)

            mBundleYearlyRadio()
            mSingleMonthly()
            mSingleYearly()
            mBundleMonthly()
            mBundleYearlySelected()
            mFamilyMonthly()
            mFamilyYearly()

            mSingleMonthly!!.isSelected = false
            mSingleYearly!!.isSelected = false
            mBundleMonthly!!.isSelected = false
            mBundleYearly!!.isSelected = true
            mFamilyMonthly!!.isSelected = false
            mFamilyYearly!!.isSelected = false
        }

        // Same pattern with the family monthly card highlighted.
        mFamilyMonthly!!.setOnClickListener {
            mSingleMonthly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mSingleYearly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mBundleMonthly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mBundleYearly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mFamilyMonthly!!.setBackgroundResource(R.drawable.bg_selected_upgrade_pro)
            mFamilyYearly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)

            mFamilyMonthlyRadio()
            mSingleMonthly()
            mSingleYearly()
            mBundleMonthly()
            mBundleYearly()
            mFamilyMonthlySelected()
            mFamilyYearly()

            mSingleMonthly!!.isSelected = false
            mSingleYearly!!.isSelected = false
            mBundleMonthly!!.isSelected = false
            mBundleYearly!!.isSelected = false
            mFamilyMonthly!!.isSelected = true
            mFamilyYearly!!.isSelected = false
        }

        // Same pattern with the family yearly card highlighted.
        mFamilyYearly!!.setOnClickListener {
            mSingleMonthly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mSingleYearly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mBundleMonthly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mBundleYearly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mFamilyMonthly!!.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
            mFamilyYearly!!.setBackgroundResource(R.drawable.bg_selected_upgrade_pro)

            mFamilyYearlyRadio()
            mSingleMonthly()
            mSingleYearly()
            mBundleMonthly()
            mBundleYearly()
            mFamilyMonthly()
            mFamilyYearlySelected()

            mSingleMonthly!!.isSelected = false
            mSingleYearly!!.isSelected = false
            mBundleMonthly!!.isSelected = false
            mBundleYearly!!.isSelected = false
            mFamilyMonthly!!.isSelected = false
            mFamilyYearly!!.isSelected = true
        }

        // Opens the advantages dialog through showProAdvantages.
        val mKeuntungan = v.findViewById<TextView>(R.id.mKeuntungan)
        mKeuntungan.setOnClickListener {
            showProAdvantages()
        }
        // Sends the user to the host's subscription account page.
        val mManage = v.findViewById<TextView>(R.id.mManage)
        mManage.setOnClickListener {
            activity.openPlaystoreAccount()
        }

        // The two period toggles. Each one highlights itself, dims the other, sets isBulanan and
        // rebuilds the product list.
        val layoutBtnMonthly = v.findViewById<LinearLayout>(R.id.btnMonthly)
        val layoutBtnYearly = v.findViewById<LinearLayout>(R.id.btnYearly)
        layoutBtnMonthly.setOnClickListener {
            mPromo!!.setText(
                HtmlCompat.fromHtml(
                    info,
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )
            )
            layoutBtnMonthly.setBackgroundResource(R.drawable.bg_bordered_shadewhite)
            layoutBtnYearly.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100)

            // setListProduct also resets selectedPurchase to 0, so switching period returns the
            // purchase choice to the first tier.
            isBulanan = true
            setListProduct()
        }

        layoutBtnYearly.setOnClickListener {
            mPromo!!.setText(
                HtmlCompat.fromHtml(
                    info,
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )
            )
            layoutBtnYearly.setBackgroundResource(R.drawable.bg_bordered_shadewhite)
            layoutBtnMonthly.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100)

            isBulanan = false
            setListProduct()
        }

        return v
    }

    /**
     * Checks the first radio and unchecks the other five. The safe calls skip radios whose lookup
     * returned null.
     */
    private fun mSingleMonthlyRadio() {
        this.mSingleMonthlyRadio?.isChecked = true
        this.mSingleYearlyRadio?.isChecked = false
        this.mBundleMonthlyRadio?.isChecked = false
        this.mBundleYearlyRadio?.isChecked = false
        this.mFamilyMonthlyRadio?.isChecked = false
        this.mFamilyYearlyRadio?.isChecked = false
    }

    /**
     * The same exclusive check for the second radio; the four helpers below do the same for the
     * remaining radios.
     */
    private fun mSingleYearlyRadio() {
        this.mSingleMonthlyRadio?.isChecked = false
        this.mSingleYearlyRadio?.isChecked = true
        this.mBundleMonthlyRadio?.isChecked = false
        this.mBundleYearlyRadio?.isChecked = false
        this.mFamilyMonthlyRadio?.isChecked = false
        this.mFamilyYearlyRadio?.isChecked = false
    }

    private fun mBundleMonthlyRadio() {
        this.mSingleMonthlyRadio?.isChecked = false
        this.mSingleYearlyRadio?.isChecked = false
        this.mBundleMonthlyRadio?.isChecked = true
        this.mBundleYearlyRadio?.isChecked = false
        this.mFamilyMonthlyRadio?.isChecked = false
        this.mFamilyYearlyRadio?.isChecked = false
    }

    private fun mBundleYearlyRadio() {
        this.mSingleMonthlyRadio?.isChecked = false
        this.mSingleYearlyRadio?.isChecked = false
        this.mBundleMonthlyRadio?.isChecked = false
        this.mBundleYearlyRadio?.isChecked = true
        this.mFamilyMonthlyRadio?.isChecked = false
        this.mFamilyYearlyRadio?.isChecked = false
    }

    private fun mFamilyMonthlyRadio() {
        this.mSingleMonthlyRadio?.isChecked = false
        this.mSingleYearlyRadio?.isChecked = false
        this.mBundleMonthlyRadio?.isChecked = false
        this.mBundleYearlyRadio?.isChecked = false
        this.mFamilyMonthlyRadio?.isChecked = true
        this.mFamilyYearlyRadio?.isChecked = false
    }

    private fun mFamilyYearlyRadio() {
        this.mSingleMonthlyRadio?.isChecked = false
        this.mSingleYearlyRadio?.isChecked = false
        this.mBundleMonthlyRadio?.isChecked = false
        this.mBundleYearlyRadio?.isChecked = false
        this.mFamilyMonthlyRadio?.isChecked = false
        this.mFamilyYearlyRadio?.isChecked = true
    }


    /**
     * Selected look: the texts get colorPrimaryDark, the info text gets the shade-white color, and
     * the inner layout gets the accent background. resources.getColor throws if the fragment is
     * not attached.
     */
    private fun mSingleMonthlySelected() {
        this.mSingleMonthlyFirst?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.tSingleMonthlyPrice?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.mSingleMonthlySecond?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.mSingleMonthlySecondPPn?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.tSingleMonthlyInfo?.setTextColor(resources.getColor(R.color.ufuq_shade_white))
        this.mSingleMonthlyLinear?.setBackgroundResource(R.drawable.bg_rounded_accenthome)
    }

    /**
     * Neutral look that undoes the selected method: darker texts, muted secondary texts and the
     * neutral background. The other five pairs below mirror these two for their cards.
     */
    private fun mSingleMonthly() {
        this.mSingleMonthlyFirst?.setTextColor(resources.getColor(R.color.ufuq_neutral_900))
        this.tSingleMonthlyPrice?.setTextColor(resources.getColor(R.color.ufuq_neutral_900))
        this.mSingleMonthlySecond?.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
        this.mSingleMonthlySecondPPn?.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
        this.tSingleMonthlyInfo?.setTextColor(resources.getColor(R.color.ufuq_neutral_700))
        this.mSingleMonthlyLinear?.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100)
    }

    private fun mSingleYearlySelected() {
        this.mSingleYearlyFirst?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.tSingleYearlyPrice?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.mSingleYearlySecond?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.mSingleYearlySecondPPn?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.tSingleYearlyInfo?.setTextColor(resources.getColor(R.color.ufuq_shade_white))
        this.mSingleYearlyLinear?.setBackgroundResource(R.drawable.bg_rounded_accenthome)
    }

    private fun mSingleYearly() {
        this.mSingleYearlyFirst?.setTextColor(resources.getColor(R.color.ufuq_neutral_900))
        this.tSingleYearlyPrice?.setTextColor(resources.getColor(R.color.ufuq_neutral_900))
        this.mSingleYearlySecond?.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
        this.mSingleYearlySecondPPn?.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
        this.tSingleYearlyInfo?.setTextColor(resources.getColor(R.color.ufuq_neutral_700))
        this.mSingleYearlyLinear?.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100)
    }

    private fun mBundleMonthlySelected() {
        this.mBundleMonthlyFirst?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.tBundleMonthlyPrice?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.mBundleMonthlySecond?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.mBundleMonthlySecondPPn?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.tBundleMonthlyInfo?.setTextColor(resources.getColor(R.color.ufuq_shade_white))
        this.mBundleMonthlyLinear?.setBackgroundResource(R.drawable.bg_rounded_accenthome)
    }

    private fun mBundleMonthly() {
        this.mBundleMonthlyFirst?.setTextColor(resources.getColor(R.color.ufuq_neutral_900))
        this.tBundleMonthlyPrice?.setTextColor(resources.getColor(R.color.ufuq_neutral_900))
        this.mBundleMonthlySecond?.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
        this.mBundleMonthlySecondPPn?.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
        this.tBundleMonthlyInfo?.setTextColor(resources.getColor(R.color.ufuq_neutral_700))
        this.mBundleMonthlyLinear?.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100)
    }

    private fun mBundleYearlySelected() {
        this.mBundleYearlyFirst?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.tBundleYearlyPrice?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.mBundleYearlySecond?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.mBundleYearlySecondPPn?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.tBundleYearlyInfo?.setTextColor(resources.getColor(R.color.ufuq_shade_white))
        this.mBundleYearlyLinear?.setBackgroundResource(R.drawable.bg_rounded_accenthome)
    }

    private fun mBundleYearly() {
        this.mBundleYearlyFirst?.setTextColor(resources.getColor(R.color.ufuq_neutral_900))
        this.tBundleYearlyPrice?.setTextColor(resources.getColor(R.color.ufuq_neutral_900))
        this.mBundleYearlySecond?.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
        this.mBundleYearlySecondPPn?.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
        this.tBundleYearlyInfo?.setTextColor(resources.getColor(R.color.ufuq_neutral_700))
        this.mBundleYearlyLinear?.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100)
    }

    private fun mFamilyMonthlySelected() {
        this.mFamilyMonthlyFirst?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.tFamilyMonthlyPrice?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.mFamilyMonthlySecond?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.mFamilyMonthlySecondPPn?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.tFamilyMonthlyInfo?.setTextColor(resources.getColor(R.color.ufuq_shade_white))
        this.mFamilyMonthlyLinear?.setBackgroundResource(R.drawable.bg_rounded_accenthome)
    }

    private fun mFamilyMonthly() {
        this.mFamilyMonthlyFirst?.setTextColor(resources.getColor(R.color.ufuq_neutral_900))
        this.tFamilyMonthlyPrice?.setTextColor(resources.getColor(R.color.ufuq_neutral_900))
        this.mFamilyMonthlySecond?.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
        this.mFamilyMonthlySecondPPn?.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
        this.tFamilyMonthlyInfo?.setTextColor(resources.getColor(R.color.ufuq_neutral_700))
        this.mFamilyMonthlyLinear?.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100)
    }

    private fun mFamilyYearlySelected() {
        this.mFamilyYearlyFirst?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.tFamilyYearlyPrice?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.mFamilyYearlySecond?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.mFamilyYearlySecondPPn?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        this.tFamilyYearlyInfo?.setTextColor(resources.getColor(R.color.ufuq_shade_white))
        this.mFamilyYearlyLinear?.setBackgroundResource(R.drawable.bg_rounded_accenthome)
    }

    private fun mFamilyYearly() {
        this.mFamilyYearlyFirst?.setTextColor(resources.getColor(R.color.ufuq_neutral_900))
        this.tFamilyYearlyPrice?.setTextColor(resources.getColor(R.color.ufuq_neutral_900))
        this.mFamilyYearlySecond?.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
        this.mFamilyYearlySecondPPn?.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
        this.tFamilyYearlyInfo?.setTextColor(resources.getColor(R.color.ufuq_neutral_700))
        this.mFamilyYearlyLinear?.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100)
    }

    /**
     * The dialog cannot be dismissed by back or by an outside tap. Its only button calls
     * restartAcitivty(false) on the host.
     */
    fun showMessage(title: String?, message: String?) {
        val dialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        dialog.setTitle(title)
        dialog.setMessage(message)
        dialog.setCancelable(false)
        dialog.setPositiveButton(
            getString(R.string.b_ya),
            DialogInterface.OnClickListener { dialog, which ->
                activity.restartAcitivty(false)
            })
        dialog.show()
    }

    /**
     * Shows the advantages dialog through the fragment manager, with an empty tag.
     */
    fun showProAdvantages() {
        DialogFragmentProAdvantages.newInstance()
            .show(requireFragmentManager(), "")
    }

    /**
     * Stops the shimmer animation and removes it from layout, so the list shows in its place.
     */
    private fun stopShimmer() {
        mShimmerViewContainer?.stopShimmer()
        mShimmerViewContainer?.visibility = View.GONE
    }

    /**
     * Chooses the product source. If cached details exist, it fills listProductOld and builds the
     * list from them; otherwise it falls back to a live query through getSkuDetails.
     * geHistoryPurchases calls it in both its success and failure branches.
     */
    fun updatePrice() {
        try {
            activity.skuDetailsIfNull
            isNewBilling = false
            // Each cached value is parsed as JSON. A string that does not parse throws
            // JSONException, which the catch below turns into a getSkuDetails call.
            val productDetailMonthly =
                JSONObject(userLocalData.getProductDetail("com.talberex.hadits.android.pro.monthly"))
            val productDetailYearly =
                JSONObject(userLocalData.getProductDetail("com.talberex.hadits.android.pro.yearly"))
            val productDetailBundleMonthly =
                JSONObject(userLocalData.getProductDetail("com.talberex.hadits.bundle.pro.monthly"))
            val productDetailBundleYearly =
                JSONObject(userLocalData.getProductDetail("com.talberex.hadits.bundle.pro.yearly"))
            val productDetailFamilyMonthly =
                JSONObject(userLocalData.getProductDetail("com.talberex.hadits.family.pro.monthly"))
            val productDetailFamilyYearly =
                JSONObject(userLocalData.getProductDetail("com.talberex.hadits.family.pro.yearly"))
            // Cleared so that repeated calls do not append a second set of six entries.
            listProductOld.clear()
            // Only the monthly single entry is checked. optString returns "" for a missing key, so
            // a cache without "price" goes to the live query.
            if (productDetailMonthly.optString("price").isNullOrEmpty()) {
                Log.d("trackdinibugapa", "kosong")
                getSkuDetails()

            } else {
                Log.d("trackdinibugapa", "ada")
                // The add order fixes the index layout that setListProduct reads: 0 to 2 are
                // monthly, 3 to 5 are yearly.
                listProductOld.add(productDetailMonthly)
                listProductOld.add(productDetailBundleMonthly)
                listProductOld.add(productDetailFamilyMonthly)

                listProductOld.add(productDetailYearly)
                listProductOld.add(productDetailBundleYearly)
                listProductOld.add(productDetailFamilyYearly)
                setListProduct()
            }

            Log.d(
                "Hadits",
                "Purchase Eligible Family yearly " + activity.isEligible
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            getSkuDetails()
        }
    }

    override fun onResume() {
        super.onResume()
        activity.hideBottomNavigation()
    }

    /**
     * Queries the user's active subscriptions and records the first one with the host.
     * executeServiceRequest connects first when the client is not connected.
     */
    fun queryPurchases() {
        executeServiceRequest {
            val currentTime = System.currentTimeMillis()
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
            mBillingClient.queryPurchasesAsync(
                params
            ) { billingResult, list ->
                if (billingResult.responseCode == 0) {

                    // Only the first purchase in the list is recorded. An empty list skips
                    // recording but still runs checkPro below.
                    if (!list.isEmpty()) {
                        val purchase: Purchase =
                            list[0]
                        try {
                            // The auto-renew flag is stored before anything else, so it is saved
                            // even if a later step throws.
                            activity.userLocalData!!.setRenewable(purchase.isAutoRenewing)

                            // An auto-renewing subscription on a device without a logged-in user
                            // prompts the login message, but the purchase is still stored and
                            // registered below.
                            if (purchase.isAutoRenewing) {
                                val calendar = Calendar.getInstance()
                                calendar.timeInMillis = purchase.purchaseTime

                                if (!activity.userLocalData!!.userLoggedIn) {
                                    activity.showMessage(
                                        "Purchase",
                                        getString(R.string.restore_login2)
                                    )
                                }
                            }


                            // Stores the first product id of the purchase.
                            activity.userLocalData!!.setPurchaseProduct(purchase.skus[0])
                            Log.d("Hadits", "Purchase " + purchase.originalJson)
                            activity.registerPurchases(purchase)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Runs after every OK response, with or without purchases, so the callback can
                    // refresh pro status.
                    activity.checkPro(CheckProCallback(this@FragmentPurchase))

                } else {
                    activity.getInAppPurchase(InAppPurchaseCallback(this@FragmentPurchase))
                }
            }
        }
    }

    /**
     * Asks the billing service for subscription details of every id in
     * BillingClientWrapper.LIST_OF_PRODUCTSV2 and feeds the results to setListProduct.
     */
    private fun getSkuDetails() {
        try {
            // Cleared before the query so that setListProduct sees only this response.
            listProductNew.clear()
            // Set before the query, so the purchase button searches listProductNew from now on.
            isNewBilling = true
            val products: MutableList<QueryProductDetailsParams.Product> = java.util.ArrayList()

            // Products are requested in LIST_OF_PRODUCTSV2 order, all as SUBS.
            for (i in 0 until BillingClientWrapper.LIST_OF_PRODUCTSV2.size) {
                val product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(BillingClientWrapper.LIST_OF_PRODUCTSV2[i])
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
                products.add(product)
            }

            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(products)
                    .build()
            Log.d("trackdiniproductdetail", "prodlist " + products.size)
            if (mBillingClient != null) {

                mBillingClient.queryProductDetailsAsync(
                    queryProductDetailsParams
                ) { billingResult, queryProductResult ->

                    Log.d("trackdiniproductdetail", "prodDetaillist " + queryProductResult.productDetailsList.size)

                    // Results are appended in the order the service returns them. An empty
                    // productDetailsList leaves listProductNew empty, and setListProduct then only
                    // logs.
                    for (productDetails in queryProductResult.productDetailsList) {
                        listProductNew.add(productDetails)

                        Log.d("trackdiniproductdetail", "ini $productDetails")

                    }
                    // setListProduct posts its adapter work to the UI thread, so calling it from
                    // this callback is fine.
                    setListProduct()

                }

            }
            // Runs right after the query is dispatched, before its result arrives.
            viewError!!.visibility = View.GONE

        } catch (e: Exception) {
            // Shown only when building or dispatching the query throws.
            viewError!!.visibility = View.VISIBLE
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the RecyclerView from whichever product list is filled and resets the tier choice
     * to the first entry. If both lists are filled, both branches run and each sets an adapter;
     * the last one to run stays on screen.
     */
    fun setListProduct() {
        selectedPurchase = 0

        Log.d("trackdinibugapa", "ini masuk new")
        // Live details take this branch and are handled on the UI thread.
        if (listProductNew.size > 0) {
            Log.d("trackdinibugapa", "ini masuk new")
            if (activity != null) {
                activity.runOnUiThread {
                    // The callback can arrive after the fragment is detached; isAdded stops
                    // requireContext and resources from throwing then.
                    if (isAdded) {
                        stopShimmer()

                        // A new list is built each time, so the adapter never shares the full
                        // backing list.
                        val listProductNewTemp = ArrayList<ProductDetails>()
                        listProductNewTemp.clear()

                        // Example with six results: monthly shows positions 0, 2 and 4, and yearly
                        // shows 1, 3 and 5.
                        if (isBulanan) {
                            listProductNewTemp.add(listProductNew[0])
                            listProductNewTemp.add(listProductNew[2])
                            listProductNewTemp.add(listProductNew[4])
                        } else {
                            listProductNewTemp.add(listProductNew[1])
                            listProductNewTemp.add(listProductNew[3])
                            listProductNewTemp.add(listProductNew[5])
                        }
                        // The adapter gets the current selectedPurchase, which is 0 here, along
                        // with listPurchase and the host.
                        val mAdapter = AdapterPurchaseV2(
                            selectedPurchase,
                            listProductNewTemp,
                            listPurchase,
                            this.activity
                        )
                        rvPurchase?.adapter = mAdapter
                        rvPurchase?.layoutManager = LinearLayoutManager(requireContext())
                        // Row clicks go through PurchaseV2ClickListener, which gets both the
                        // adapter and this fragment.
                        mAdapter.setOnClickListener(PurchaseV2ClickListener(mAdapter, this))

                    }

                }
            }
        }
        else {
            Log.d("trackdinibugapa", "ini masuk new kosong")
        }

        // The cached-details branch runs synchronously on the caller's thread.
        if (!listProductOld.isEmpty()) {
            Log.d("trackdinibugapa", "ini masuk old")

            stopShimmer()

            val listProducts = ArrayList<JSONObject>()
            listProducts.clear()
            // Monthly takes indices 0 to 2 and yearly takes 3 to 5, matching the order set in
            // updatePrice.
            if (isBulanan) {
                listProducts.add(listProductOld[0])
                listProducts.add(listProductOld[1])
                listProducts.add(listProductOld[2])
            } else {
                listProducts.add(listProductOld[3])
                listProducts.add(listProductOld[4])
                listProducts.add(listProductOld[5])
            }

            val mAdapter =
                AdapterPurchase(
                    selectedPurchase,
                    listProducts,
                    listPurchase,
                    this.activity
                )
            rvPurchase?.adapter = mAdapter
            rvPurchase?.layoutManager = LinearLayoutManager(requireContext())
            // Row clicks go through PurchaseClickListener, which gets both the adapter and this
            // fragment.
            mAdapter.setOnClickListener(PurchaseClickListener(mAdapter, this))
        }

    }

    /**
     * True between a successful setup and a disconnect. executeServiceRequest reads it to decide
     * whether to reconnect.
     */
    private var mIsServiceConnected = false
    /**
     * Connects the client and runs executeOnSuccess only after an OK setup. A non-OK result leaves
     * both the flag and the Runnable untouched.
     */
    fun startServiceConnection(executeOnSuccess: Runnable?) {
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode: Int = billingResult.getResponseCode()
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true
                    // The Runnable runs inside the setup callback, after the flag is set, so a
                    // request it makes will not reconnect again.
                    executeOnSuccess?.run()
                    // Recorded after the Runnable runs. Nothing in this class reads it.
                    mBillingClientResponseCode = responseCode
                }
            }

            // After a disconnect the next executeServiceRequest reconnects before running its
            // request.
            override fun onBillingServiceDisconnected() {
                mIsServiceConnected = false
            }
        })
    }

    /**
     * Runs the request at once when connected. Otherwise it becomes the success action of a new
     * connection attempt, so it is dropped if setup fails.
     */
    private fun executeServiceRequest(runnable: Runnable) {
        if (mIsServiceConnected) {
            runnable.run()
        } else {
            // Not connected: connect first, then run the request.
            startServiceConnection(runnable)
        }
    }

    /**
     * Last setup response code, starting at 0.
     */
    private var mBillingClientResponseCode = 0
    /**
     * Built in onCreateView; every billing call here assumes that has happened.
     */
    private lateinit var mBillingClient: BillingClient

    /**
     * Called by this fragment's BillingClient when a purchase flow finishes. Every branch hides
     * the progress bar shown by the purchase button.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        val responseCode = billingResult.responseCode

        // An OK code with a null purchase list falls through to the last branch.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            visibilityProgressBar(false)

            for (purchase in purchases) {}
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The user cancelled the purchase flow.
            visibilityProgressBar(false)
        } else {
            visibilityProgressBar(false)
        }
    }

    /**
     * Shows or hides the progress bar; before the lookup in onCreateView it does nothing.
     */
    fun visibilityProgressBar(value: Boolean) {

        if (progressBar != null) {
            progressBar!!.visibility = if (value) View.VISIBLE else View.GONE
        }
    }

    /**
     * Loads purchase history from the host into listPurchase and then calls updatePrice, whether
     * or not loading succeeds.
     */
    private fun geHistoryPurchases() {
        activity.getListHistory(object : CallbackContext() {
            override fun success(result: JSONArray?) {
                try {
                    // Replaced before the loop, so a failure partway through leaves only the
                    // entries read so far.
                    listPurchase = JSONObject()
                    // The range stops before length. A null result throws at !!, and the catch
                    // still calls updatePrice with the empty map.
                    for (i in 0..<result!!.length()) {
                        val pembelian = result.getJSONObject(i)
                        // Keys by productId, so a later entry with the same id overwrites an
                        // earlier one.
                        listPurchase.put(pembelian.optString("productId"), pembelian)
                    }

                    updatePrice()
                } catch (e: Exception) {
                    e.printStackTrace()
                    updatePrice()
                }
            }
        })
    }

    /**
     * Hides the other menu actions on this screen and leaves only mn_bagiapps visible. findItem
     * returning null for any of these ids would throw here.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.mn_bagikan).isVisible = false
        menu.findItem(R.id.mn_font).isVisible = false
        menu.findItem(R.id.mn_bagiapps).isVisible = true
        menu.findItem(R.id.mn_fontsize).isVisible = false
        menu.findItem(R.id.mn_laporkan).isVisible = false
        menu.findItem(R.id.action_filter).isVisible = false
        menu.findItem(R.id.mn_info).isVisible = false
        menu.findItem(R.id.mn_indexing).isVisible = false
        menu.findItem(R.id.mAudio).isVisible = false
        menu.findItem(R.id.mReading).isVisible = false
        menu.findItem(R.id.mnMatan).isVisible = false
    }
}
