/*
 * Shows six subscription plans (single, bundle and family, each monthly and yearly) with prices
 * taken from product-detail JSON cached in UserLocalData, and starts a purchase through
 * MainActivity.buyProduct when a plan's button is tapped. A Play Billing client is built in
 * onCreateView and connected at once; when setup succeeds, queryPurchases fetches owned
 * subscriptions, stores the first purchased one in UserLocalData and MainActivity, and then asks
 * MainActivity.checkPro to re-check with a RestoreQueryCallback. The restore link runs the same
 * query with fromInit cleared, and the callback reads that flag to decide whether a failure dialog
 * is shown. The billing client is lateinit, so it must be built before any billing method runs.
 */
package com.talberex.hadits

import android.graphics.Paint
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is also the billing client's PurchasesUpdatedListener, so results of purchase flows
 * arrive in onPurchasesUpdated.
 */
class FragmentSubscription : Fragment(), PurchasesUpdatedListener {
    /**
     * Set in onCreateView from the host activity; the purchase and restore callbacks reach the
     * activity through this field.
     */
    internal var mainActivity: MainActivity? = null

    private var userLocalData: UserLocalData? = null
    private var serverRequest: ServerRequest? = null

    /**
     * Assigned near the end of onCreateView; any billing call made before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBillingClient: BillingClient
    /**
     * Response code of the last setup attempt, recorded whether the setup succeeded or failed.
     */
    private var mBillingClientResponseCode: Int = 0
    /**
     * True only after a setup finishes with OK, and false again after a disconnect;
     * executeServiceRequest reads it to decide whether to reconnect first.
     */
    private var mIsServiceConnected: Boolean = false


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root =
            inflater.inflate(R.layout.fragment_subscription, container, false)
        // This cast throws unless the fragment is attached to a MainActivity.
        mainActivity = activity as MainActivity
        serverRequest = ServerRequest(mainActivity!!)
        // Without this, onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
        userLocalData = UserLocalData(context)

        // Each plan's details are read back as JSON text; JSONObject throws JSONException if the
        // stored text does not parse as an object, which aborts onCreateView.
        val propJSONDetailSingleMonthly =
            userLocalData!!.getProductDetail("com.talberex.hadits.android.pro.monthly")
        val ObjJSONDetailSingleMonthly = JSONObject(propJSONDetailSingleMonthly)

        val propJSONDetailSingleYearly =
            userLocalData!!.getProductDetail("com.talberex.hadits.android.pro.yearly")
        val ObjJSONDetailSingleYearly = JSONObject(propJSONDetailSingleYearly)

        val propJSONDetailBundleMonthly =
            userLocalData!!.getProductDetail("com.talberex.hadits.bundle.pro.monthly")
        val ObjJSONDetailBundleMonthly = JSONObject(propJSONDetailBundleMonthly)

        val propJSONDetailBundleYearly =
            userLocalData!!.getProductDetail("com.talberex.hadits.bundle.pro.yearly")
        val ObjJSONDetailBundleYearly = JSONObject(propJSONDetailBundleYearly)

        val propJSONDetailFamilyMonthly =
            userLocalData!!.getProductDetail("com.talberex.hadits.family.pro.monthly")
        val ObjJSONDetailFamilyMonthly = JSONObject(propJSONDetailFamilyMonthly)

        val propJSONDetailFamilyYearly =
            userLocalData!!.getProductDetail("com.talberex.hadits.family.pro.yearly")
        val ObjJSONDetailFamilyYearly = JSONObject(propJSONDetailFamilyYearly)

        val bBelanjaSingleMonthly = root.findViewById<View>(R.id.bSingleMonthly) as Button
        val bBelanjaSingleYearly = root.findViewById<View>(R.id.bSingleYearly) as Button

        val bBelanjaBundleMonthly = root.findViewById<View>(R.id.bBundleMonthly) as Button
        val bBelanjaBundleYearly = root.findViewById<View>(R.id.bBundleYearly) as Button

        val bBelanjaFamilyMonthly = root.findViewById<View>(R.id.bFamilyMonthly) as Button
        val bBelanjaFamilyYearly = root.findViewById<View>(R.id.bFamilyYearly) as Button

        val tSingleMonthlyPrice = root.findViewById<View>(R.id.tSingleMonthlyPrice) as TextView
        val tSingleMonthlyInfo = root.findViewById<View>(R.id.tSingleMonthlyInfo) as TextView
        val tSingleYearlyPrice = root.findViewById<View>(R.id.tSingleYearlyPrice) as TextView
        val tSingleYearlyInfo = root.findViewById<View>(R.id.tSingleYearlyInfo) as TextView

        val tBundleMonthlyPrice = root.findViewById<View>(R.id.tBundleMonthlyPrice) as TextView
        val tBundleMonthlyInfo = root.findViewById<View>(R.id.tBundleMonthlyInfo) as TextView
        val tBundleYearlyPrice = root.findViewById<View>(R.id.tBundleYearlyPrice) as TextView
        val tBundleYearlyInfo = root.findViewById<View>(R.id.tBundleYearlyInfo) as TextView

        val tFamilyMonthlyPrice = root.findViewById<View>(R.id.tFamilyMonthlyPrice) as TextView
        val tFamilyMonthlyInfo = root.findViewById<View>(R.id.tFamilyMonthlyInfo) as TextView
        val tFamilyYearlyPrice = root.findViewById<View>(R.id.tFamilyYearlyPrice) as TextView
        val tFamilyYearlyInfo = root.findViewById<View>(R.id.tFamilyYearlyInfo) as TextView


        //Begin product detail
        //SINGLE
        //Monthly
        if (ObjJSONDetailSingleMonthly.optString("introductoryPrice") == null) {
            bBelanjaSingleMonthly.text =
                ObjJSONDetailSingleMonthly.optString("price") + " /1 Month "
            tSingleMonthlyPrice.visibility = View.GONE
            tSingleMonthlyInfo.visibility = View.GONE
            // All six plan blocks write isEligible, so the value left after onCreateView is the
            // one set by the family yearly block.
            mainActivity?.isEligible = false
        } else {
            // Intro-price branch: the button shows the introductory price with a two-month label,
            // and the regular monthly price appears beside it, struck through, with the free-first
            // info text.
            bBelanjaSingleMonthly.text =
                ObjJSONDetailSingleMonthly.optString("introductoryPrice") + " /2 Months "
            tSingleMonthlyPrice.text =
                ObjJSONDetailSingleMonthly.optString("price") + " /1 Month "
            // OR adds the strike-through bit and keeps the view's other paint flags.
            tSingleMonthlyPrice.paintFlags = tSingleMonthlyPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            tSingleMonthlyInfo.text = getString(R.string.gratis_pertama)
            mainActivity?.isEligible = true
        }
        //Yearly
        if (ObjJSONDetailSingleYearly.optString("introductoryPrice") == null) {
            bBelanjaSingleYearly.text =
                ObjJSONDetailSingleYearly.optString("price") + " /1 Year "
            tSingleYearlyPrice.visibility = View.GONE
            tSingleYearlyInfo.visibility = View.GONE
            mainActivity?.isEligible = false
        } else {
            // In the yearly intro-price branch, the info line shows the yearly saving instead of
            // the free-first text.
            bBelanjaSingleYearly.text =
                ObjJSONDetailSingleYearly.optString("introductoryPrice") + " /1 Year "
            tSingleYearlyPrice.text =
                ObjJSONDetailSingleYearly.optString("price") + " /1 Year "
            tSingleYearlyPrice.paintFlags = tSingleYearlyPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            // Saving in micros: for example, 120000000 minus 90000000 is 30000000, which divided
            // by 1000000 gives 30 for the hemat_tahun text. toLong truncates any fraction, and if
            // either key is missing, optDouble gives NaN, which toLong turns into 0.
            val price = ObjJSONDetailSingleYearly.optDouble("price_amount_micros") -
                    ObjJSONDetailSingleYearly.optDouble("introductoryPriceAmountMicros")
            tSingleYearlyInfo.text = getString(
                R.string.hemat_tahun,
                (price / 1000000).toLong()
            )
            mainActivity?.isEligible = true
        }

        //BUNDLE
            //Monthly
        if (ObjJSONDetailBundleMonthly.optString("introductoryPrice") == null) {
            bBelanjaBundleMonthly.text =
                ObjJSONDetailSingleMonthly.optString("price") + " /1 Month "
            tBundleMonthlyPrice.visibility = View.GONE
            tBundleMonthlyInfo.visibility = View.GONE
            mainActivity?.isEligible = false
        } else {
            bBelanjaBundleMonthly.text =
                ObjJSONDetailBundleMonthly.optString("introductoryPrice") + " /2 Months "
            tBundleMonthlyPrice.text =
                ObjJSONDetailBundleMonthly.optString("price") + " /1 Month "
            tBundleMonthlyPrice.paintFlags = tBundleMonthlyPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            tBundleMonthlyInfo.text = getString(R.string.gratis_pertama)
            mainActivity?.isEligible = true
        }
            //Yearly
        if (ObjJSONDetailBundleYearly.optString("introductoryPrice") == null) {
            bBelanjaBundleYearly.text =
                ObjJSONDetailBundleYearly.optString("price") + " /1 Year "
            tBundleYearlyPrice.visibility = View.GONE
            tBundleYearlyInfo.visibility = View.GONE
            mainActivity?.isEligible = false
        } else {
            bBelanjaBundleYearly.text =
                ObjJSONDetailBundleYearly.optString("introductoryPrice") + " /1 Year "
            tBundleYearlyPrice.text =
                ObjJSONDetailBundleYearly.optString("price") + " /1 Year "
            tBundleYearlyPrice.paintFlags = tBundleYearlyPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            // The bundle yearly saving uses the same micros-to-whole-units calculation as the
            // single yearly plan.
            val price = ObjJSONDetailBundleYearly.optDouble("price_amount_micros") -
                    ObjJSONDetailBundleYearly.optDouble("introductoryPriceAmountMicros")
            tBundleYearlyInfo.text =  getString(
                R.string.hemat_tahun,
                (price / 1000000).toLong()
            )
            mainActivity?.isEligible = true
        }

        //FAMILY
            //Monthly
        if (ObjJSONDetailFamilyMonthly.optString("introductoryPrice") == null) {
            bBelanjaFamilyMonthly.text =
                ObjJSONDetailFamilyMonthly.optString("price") + " /1 Month "
            tFamilyMonthlyPrice.visibility = View.GONE
            tFamilyMonthlyInfo.visibility = View.GONE
            mainActivity?.isEligible = false
        } else {
            bBelanjaFamilyMonthly.text =
                ObjJSONDetailFamilyMonthly.optString("introductoryPrice") + " /2 Months "
            tFamilyMonthlyPrice.text =
                ObjJSONDetailFamilyMonthly.optString("price") + " /1 Month "
            tFamilyMonthlyPrice.paintFlags = tFamilyMonthlyPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            tFamilyMonthlyInfo.text = getString(R.string.gratis_pertama)
            mainActivity?.isEligible = true
        }

            //Yearly
        if (ObjJSONDetailFamilyYearly.optString("introductoryPrice") == null) {
            bBelanjaFamilyYearly.text =
                ObjJSONDetailFamilyYearly.optString("price") + " /1 Year "
            tFamilyYearlyPrice.visibility = View.GONE
            tFamilyYearlyInfo.visibility = View.GONE
            mainActivity?.isEligible = false
        } else {
            bBelanjaFamilyYearly.text =
                ObjJSONDetailFamilyYearly.optString("introductoryPrice") + " /1 Year "
            tFamilyYearlyPrice.text =
                ObjJSONDetailFamilyYearly.optString("price") + " /1 Year "
            tFamilyYearlyPrice.paintFlags = tFamilyYearlyPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            val price = ObjJSONDetailFamilyYearly.optDouble("price_amount_micros") -
                    ObjJSONDetailFamilyYearly.optDouble("introductoryPriceAmountMicros")
            tFamilyYearlyInfo.text =  getString(
                R.string.hemat_tahun,
                (price / 1000000).toLong()
            )
            mainActivity?.isEligible = true
        }
        //End product detail


        bBelanjaSingleMonthly.setOnClickListener {
            // Each button passes its own product id and a callback of the matching class; the
            // callback keeps this fragment so it can reach mainActivity and string resources on
            // success.
            mainActivity?.buyProduct(
                "com.talberex.hadits.android.pro.monthly",
                ProMonthlyPurchaseCallback(this)
            )
        }

        bBelanjaSingleYearly.setOnClickListener {
            mainActivity?.buyProduct(
                "com.talberex.hadits.android.pro.yearly",
                ProYearlyPurchaseCallback(this)
            )
        }

        bBelanjaBundleMonthly.setOnClickListener {
            mainActivity?.buyProduct(
                "com.talberex.hadits.bundle.pro.monthly",
                BundleMonthlyPurchaseCallback(this)
            )
        }

        bBelanjaBundleYearly.setOnClickListener {
            mainActivity?.buyProduct(
                "com.talberex.hadits.bundle.pro.yearly",
                BundleYearlyPurchaseCallback(this)
            )
        }

        bBelanjaFamilyMonthly.setOnClickListener {
            mainActivity?.buyProduct(
                "com.talberex.hadits.family.pro.monthly",
                FamilyMonthlyPurchaseCallback(this)
            )
        }

        bBelanjaFamilyYearly.setOnClickListener {
            mainActivity?.buyProduct(
                "com.talberex.hadits.family.pro.yearly",
                FamilyYearlyPurchaseCallback(this)
            )
        }


        //Restore Pro
        val tRestore = root.findViewById<View>(R.id.tRestore) as TextView

        // LinkMovementMethod makes any links inside the restore text clickable.
        tRestore.movementMethod = LinkMovementMethod.getInstance()

        // Restore clears the activity's grace-alert and in-app-check flags and sets fromInit to
        // false, so RestoreQueryCallback may show the failure dialog; it then queries owned
        // subscriptions again.
        tRestore.setOnClickListener {
            mainActivity?.runOnUiThread {
                mainActivity?.sudahAlertInGrace = false
                mainActivity?.isDoneCheckInApp  = false
                fromInit = false
                queryPurchases()

            }
        }


        //Other option
        val tOpsiLain = root.findViewById<View>(R.id.tOpsiLain) as TextView

        tOpsiLain.setOnClickListener{
            mainActivity?.showMessage(
                getString(R.string.info_cash),
                getString(R.string.info_google_cash))
        }

        // Asks MainActivity to re-check the pro state, with a null callback, before the billing
        // client is built.
        mainActivity?.checkPro(null)


        // Because the fragment is passed as the listener, purchase updates from this client arrive
        // in onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity as MainActivity)
            .setListener(this)
            .build()

        // Automatic query when the screen opens: fromInit is true, so RestoreQueryCallback does
        // not show the failure dialog when nothing is owned.
        startServiceConnection {
            fromInit = true
            queryPurchases()
        }

        return root
    }

    /**
     * True for the query started in onCreateView and false after the user taps restore.
     * RestoreQueryCallback reads it when the pro check finishes, so it holds whichever value was
     * set last.
     */
    var fromInit = true


    /**
     * Connects if needed, then asks Play Billing for owned subscriptions. Nothing in the result
     * callback runs unless the response code is OK.
     */
    fun queryPurchases() {
        executeServiceRequest {
            val time = System.currentTimeMillis()
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(
                BillingClient.SkuType.SUBS).build()) { billingResult: BillingResult, list: List<Purchase> ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only purchases in the PURCHASED state count, so pending ones are skipped,
                    // and only the first of the remaining purchases is stored.
                    val purchased = list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                    if (purchased.isNotEmpty()) {
                        val purchase = purchased[0]

                        try {
                            // setRenewable is written before any JSON parsing, so it is kept even
                            // if the purchase JSON fails to parse.
                            mainActivity?.userLocalData!!.setRenewable(purchase.isAutoRenewing)
                            // For an auto-renewing purchase, a user who is not logged in sees the
                            // restore_login2 message, and the fragment is popped either way.
                            if(purchase.isAutoRenewing){
                                Calendar.getInstance().timeInMillis = purchase.purchaseTime
                                if(!(mainActivity?.userLocalData!!.userLoggedIn)) mainActivity?.showMessage("Purchase", getString(R.string.restore_login2))
                                mainActivity?.popbackFragment()
                            }
                            // Stores the purchase's first product id, then passes the parsed
                            // original JSON to MainActivity; a JSONException from that parse is
                            // only printed.
                            mainActivity?.userLocalData!!.setPurchaseProduct(purchase.skus[0])
                            mainActivity?.setPurchaseData(JSONObject(purchase.originalJson))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }


                    }
                    // The pro re-check runs after every OK query, including when no purchase is
                    // owned, so RestoreQueryCallback can report either outcome.
                    mainActivity?.checkPro(RestoreQueryCallback(this))
                }
            }
        }
    }


    /**
     * Opens a new connection for each call and consumes the purchase by its token once setup
     * reports OK; the consume result is not used.
     */
    private fun consumePurchase(purchase: Purchase) {
        startServiceConnection {
            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            val onConsumeListener =
                ConsumeResponseListener { billingResult, purchaseToken ->
                    // Nothing to do once the purchase is consumed
                }
            mBillingClient.consumeAsync(consumeParams, onConsumeListener)
        }
    }
    /**
     * Called by the billing client after a purchase flow. On OK with a non-null list, each
     * purchase is consumed; other response codes lead to no action.
     */
    override fun onPurchasesUpdated(
        result: BillingResult,
        purchases: List<Purchase>?
    ) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                consumePurchase(purchase)
            }
        }
    }

    /**
     * Runs onSuccess only when setup returns OK. A failed setup leaves mIsServiceConnected as it
     * was and does not run onSuccess.
     */
    fun startServiceConnection(onSuccess: Runnable?) {
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true
                    onSuccess?.run()
                }
                // Recorded after onSuccess has run, for both successful and failed setups.
                mBillingClientResponseCode = billingResult.responseCode
            }

            // Only clears the flag; the next executeServiceRequest call reconnects.
            override fun onBillingServiceDisconnected() {
                mIsServiceConnected = false
            }
        })
    }

    /**
     * Runs the request at once when connected. Otherwise it reconnects and runs the request from
     * the setup callback, and only if that setup succeeds.
     */
    private fun executeServiceRequest(runnable: Runnable) {
        if (mIsServiceConnected) {
            runnable.run()
        } else {
            // If billing service was disconnected, we try to reconnect.
            startServiceConnection(runnable)
        }
    }






    /**
     * Of the listed items, only mn_bagiapps is shown on this screen. Every listed id must exist in
     * the menu, because calling isVisible on a missing item throws NullPointerException.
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
