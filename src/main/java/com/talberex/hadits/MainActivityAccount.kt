/*
 * Extension members of MainActivity that run the user's account and Google Play subscription: the
 * login and registration screens, sign-out, family members, purchase history, buying and storing
 * subscriptions, and syncing the pro status with the server. They share userLocalData, the server
 * request objects and the activity fields invoiceUri, invoicePreview, isPro, isEligible and
 * isEligibleYearly. A successful login leads to either saveProToServer or getInAppPurchase, then
 * to synchData. A purchase goes from buyProduct or buyProductNew through launchPurchase to the
 * listener built in purchaseClient, which stores it, sends it and runs checkPro. The invoice flow
 * needs browsePic first, then the picker's answer in handleAccountResult, then upload.
 */
package com.talberex.hadits

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.billing.BillingClientWrapper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

import java.io.File
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Calendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/** Request codes of the screens the account members start; their answers arrive in handleAccountResult. */
private const val REQUEST_LOGIN = 102
private const val REQUEST_REGISTER = 103
private const val REQUEST_PICK_INVOICE = 104

/** The signed-in user's login (e-mail) as the server knows it, or null before the data is open. */
val MainActivity.userLogin: String?
    get() = userLocalData?.loggedUser?.username

/** Opens the login screen; RegisterActivity and ResetActivity reached from it answer here too. */
fun MainActivity.viewLogin() {
    startActivityForResult(Intent(this, LoginActivity::class.java), REQUEST_LOGIN)
}

/** Opens the registration screen. */
fun MainActivity.viewRegister() {
    startActivityForResult(Intent(this, RegisterActivity::class.java), REQUEST_REGISTER)
}

/**
 * The answers of the login, registration and reset screens and of the invoice picture picker.
 * "logindone": the user is signed in; "registerdone", "registerlogin" and "resetdone" lead back to
 * the login screen, where the new or reset account can sign in.
 */
fun MainActivity.handleAccountResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // A cancelled screen or a missing intent changes nothing, so a cancelled picker leaves the
    // earlier invoiceUri in place.
    if (resultCode != Activity.RESULT_OK || data == null) return
    // The picker's answer carries the chosen content Uri in data.data. invoicePreview is the view
    // browsePic saved, and it may be null.
    if (requestCode == REQUEST_PICK_INVOICE) {
        invoiceUri = data.data
        invoicePreview?.setImageURI(invoiceUri)
        return
    }
    // Answers to any other request code are ignored here.
    if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_REGISTER) return
    // The when has no else, so an OK answer without any of these extras does nothing.
    when {
        data.getBooleanExtra("logindone", false) -> {
            // This relies on userLocalData being open, because the !! throws when it is null.
            email = userLocalData!!.loggedUser.username
            // A purchase made on this device is linked to the account, the server's one is
            // looked up, and the annotations made while signed out are sent.
            if (isPro) saveProToServer() else getInAppPurchase(null)
            synchData()
        }
        data.getBooleanExtra("registerdone", false) || data.getBooleanExtra("registerlogin", false) ||
            data.getBooleanExtra("resetdone", false) -> viewLogin()
    }
}

/**
 * Forgets the signed-in user: the Google session when there is one, then the stored user, and
 * answers cb.success("success"); a failed Google sign-out answers cb.error.
 */
fun MainActivity.signOut(cb: CallbackContext) {
    // The stored user is replaced by a User of four empty strings, and the cached "googlefoto"
    // value is blanked. cb.success is called only after both writes.
    val forget = {
        userLocalData!!.storeUserData(User("", "", "", ""))
        userLocalData!!.storeKeyValue("googlefoto", "")
        cb.success("success")
    }
    // Without a Google account there is no Google call, and the local data is forgotten at once.
    if (GoogleSignIn.getLastSignedInAccount(this) == null) {
        forget()
        return
    }
    // The listener is bound to this activity. If the sign-out fails, the stored user is kept and
    // only cb.error is called.
    GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut().addOnCompleteListener(this) { task ->
        if (task.isSuccessful) forget() else cb.error(task.exception?.message)
    }
}

/**
 * Asks the search server for the name of the user with this e-mail and answers cb.success with
 * {email, name}, the form the account page reads after a Google sign-in.
 */
fun MainActivity.getNamaUser(email: String, cb: CallbackContext) {
    // This uses serversearchRequest with a path, and its arguments come in a different order from
    // the serverRequest calls below. NamaUserCallback hands the name to the inner callback as a
    // string.
    serversearchRequest!!.CallDataInBackground(JSONArray().put(email), "/Apigetusernamebyemail",
        NamaUserCallback(object : CallbackContext() {
            override fun success(strValue: String?) {
                // org.json removes a key that is put with null, so a null name leaves only "email"
                // in the answer.
                cb.success(JSONObject().put("email", email).put("name", strValue))
            }

            override fun error(value: String?) {
                cb.error(value)
            }
        }))
}

/** Adds the user with this e-mail to the signed-in user's family; AddMemberCallback reports the outcome. */
fun MainActivity.addMember(email: String, cb: CallbackContext) {
    // The order of the parameters matters: the owner's login comes first, then the e-mail of the
    // new member.
    val params = JSONArray().put(userLocalData!!.loggedUser.username).put(email)
    serverRequest!!.CallDataInBackground("addMember", params, AddMemberCallback(cb, this))
}

/** The family members of the signed-in user: cb.success(JSONArray of {nama, memberuser}). */
fun MainActivity.getListMember(cb: CallbackContext) {
    // The !! throws if userLocalData is not open. After signOut the login is the empty string.
    val params = JSONArray().put(userLocalData!!.loggedUser.username)
    serverRequest!!.CallDataInBackground("getListMember", params, GetListMemberCallback(cb))
}

/** The purchases the server holds for the signed-in user: cb.success(JSONArray of {productId, ...}). */
fun MainActivity.getListHistory(cb: CallbackContext) {
    val params = JSONArray().put(userLocalData!!.loggedUser.username)
    serverRequest!!.CallDataInBackground("getListHistory", params, GetListHistoryCallback(cb))
}

/**
 * Tells the server of the Google Play purchase stored on this device, so that the account keeps
 * it on other devices. Nothing is sent when no user is signed in or the pro status did not come
 * from a Play purchase (no receipt with a purchase token).
 */
fun MainActivity.saveProToServer() {
    // Nothing is sent before the local data and a signed-in user are both present.
    val local = userLocalData!!
    if (!local.userLoggedIn) return
    // A missing "receipt" gives "", and JSONObject("") throws, so the method returns without a
    // request.
    val receipt = try {
        JSONObject(local.getStringKeyValue("receipt") ?: "")
    } catch (e: Exception) {
        return
    }
    val token = receipt.optString("purchaseToken")
    if (token.isEmpty()) return
    // The stored product id wins. A null or empty one falls back to the receipt's productId.
    val productId = local.getPurchaseProduct().takeUnless { it.isNullOrEmpty() }
        ?: receipt.optString("productId")
    // The server reads these parameters by position. Times that were never stored go as 0, and a
    // receipt without packageName sends the app's own.
    val params = JSONArray()
        .put(local.loggedUser.username)
        .put(productId)
        .put(token)
        .put(receipt.optString("orderId"))
        .put(local.getTimePurchased() ?: 0L)
        .put(local.getPurchaseExpires() ?: 0L)
        .put(receipt.optString("packageName", packageName))
    // SaveProCallback has no caller callback, so the result of this call is not reported back to
    // anyone.
    serverRequest!!.CallDataInBackground("saveProToServer", params, SaveProCallback())
}

/**
 * Asks the server whether the signed-in user has a purchase (their own, or through the family).
 * A later expiry than the stored one is kept as the user's purchase; then the pro status is
 * decided again and cb, when given, gets success(1) for pro and success(0) otherwise
 * (PurchaseSuccessCallback). Without a signed-in user or a connection only the stored purchase
 * counts.
 */
fun MainActivity.getInAppPurchase(cb: CallbackContext?) {
    // runOnUiThread runs checkPro at once on the main thread, or posts it there from the thread
    // that the server answer arrives on.
    val decide = {
        runOnUiThread { checkPro(if (cb != null) PurchaseSuccessCallback(this, cb) else null) }
    }
    // When no one is signed in, no request is made and only the stored purchase decides.
    if (!userLocalData!!.userLoggedIn) {
        decide()
        return
    }
    val params = JSONArray().put(userLocalData!!.loggedUser.username)
    serverRequest!!.CallDataInBackground("cekPro", params, object : CallbackContext() {
        override fun success(value: JSONObject?) {
            // A missing "expiryTime" reads as 0. That is never greater than the stored expiry or
            // its default of 0, so it is never stored.
            val expiry = value?.optLong("expiryTime") ?: 0L
            // Only a strictly later expiry replaces the stored one. With 1000 stored, a server
            // value of 2000 is kept and 1000 is not. "pro": false is ignored whatever the expiry.
            if (value != null && value.optBoolean("pro") && expiry > (userLocalData!!.getPurchaseExpires() ?: 0L)) {
                userLocalData!!.setPurchaseProduct(value.optString("productId"))
                userLocalData!!.setPurchaseExpires(expiry)
                // The same expiry is mirrored into the user_data table.
                setExpireData(expiry, null)
            }
            decide()
        }

        // A failed request still decides, from the stored data alone.
        override fun error(value: String?) {
            Log.d("Hadits", "cekPro: $value")
            decide()
        }
    })
}

/**
 * Keeps a subscription restored from the store records: its product and its expiry [tgl]
 * (milliseconds or seconds since 1970, or an ISO date), in the settings and in user_data. The
 * restart that follows decides the pro status from it. [source] names the screen that asked
 * (the account page passes 123) and is only logged.
 */
fun MainActivity.setProductId(packageName: String?, productId: String?, tgl: Any?, source: Int) {
    // The value's text is tried first as a number, which is stored as it is, then as an ISO-8601
    // instant, then as yyyy-MM-dd.
    val text = tgl?.toString()?.trim() ?: ""
    val expiry = text.toLongOrNull() ?: try {
        Instant.parse(text).toEpochMilli()
    } catch (e: Exception) {
        // A plain date is read in the device's time zone, which gives its local midnight.
        SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text)!!.time
    }
    Log.d("Hadits", "setProductId $source: $packageName $productId $expiry")
    // The product and expiry go to the settings first, then to the table.
    userLocalData!!.setPurchaseProduct(productId)
    userLocalData!!.setPurchaseExpires(expiry)
    setExpireData(expiry, null)
}

/**
 * Stores a Google Play subscription given as its purchase JSON, as registerPurchases does for a
 * Purchase: it runs a month, or a year for a yearly product, from its purchase time.
 */
fun MainActivity.setPurchaseData(json: JSONObject) {
    // A product id containing "yearly" adds one year; any other id adds one month.
    val product = json.optString("productId")
    val purchaseTime = json.optLong("purchaseTime")
    // Calendar clamps the month end, so a purchase on the 31st expires on the last day of a
    // shorter next month. A missing purchaseTime counts from 0.
    val expiry = Calendar.getInstance()
    expiry.timeInMillis = purchaseTime
    expiry.add(if (product.contains("yearly")) Calendar.YEAR else Calendar.MONTH, 1)
    // The whole purchase JSON is kept as the receipt, together with its time, state and computed
    // expiry.
    userLocalData!!.setReceipt(json.toString(), purchaseTime, json.optInt("purchaseState"), expiry.timeInMillis)
    userLocalData!!.setPurchaseProduct(product)
    userLocalData!!.setRenewable(json.optBoolean("autoRenewing"))
    userLocalData!!.storeKeyValue("inappgoogle", true)
}

/** Mirrors the purchase expiry [tgl] into the user_data table (key 'tgl'); ExpireDataCallback hands on to cb. */
fun MainActivity.setExpireData(tgl: Long, cb: SQLiteCallback?) {
    // The !! means database must already be open.
    val tx = SQLiteTransaction(database!!)
    // The table is created on first use. The value column has no type, so the long expiry is
    // stored as it is.
    tx.executeSql("CREATE TABLE IF NOT EXISTS user_data (forkey TEXT, value)", JSONArray(), null)
    // The delete comes before the insert, which keeps a single 'tgl' row. Both run in order in one
    // transaction.
    tx.executeSql("DELETE FROM user_data WHERE forkey = ?", JSONArray().put("tgl"), null)
    // Only the insert carries a callback, so cb is reached after the new row is written.
    tx.executeSql("INSERT INTO user_data (forkey, value) VALUES (?, ?)", JSONArray().put("tgl").put(tgl), ExpireDataCallback(cb))
    tx.run(null)
}

/** The price Google Play last gave for the product (BillingClientLifecycle stores it). */
fun MainActivity.getProductPrice(productId: String): String? = userLocalData!!.getProductPrice(productId)

/** After a purchase the options menus are prepared again, now for a pro user. */
fun MainActivity.hideMenuPro() {
    // invalidateOptionsMenu makes the framework build the menu again through onCreateOptionsMenu
    // and onPrepareOptionsMenu.
    invalidateOptionsMenu()
}

/**
 * Reads the details of the subscriptions on sale from Google Play when some are not stored yet,
 * and keeps each as JSON under "i" + product id (price, introductory price, description), the
 * form the purchase screens read with getProductDetail.
 */
fun MainActivity.getSkuDetailsIfNull() {
    val local = userLocalData!!
    // If even one product lacks stored details, all of them are queried again. If every one is
    // stored, no connection is opened.
    if (BillingClientWrapper.LIST_OF_PRODUCTSV2.all { !local.getProductDetail(it).isNullOrEmpty() }) return
    // No purchase is started on this client, so updates are ignored.
    val client = newBillingClient(PurchasesUpdatedListener { _, _ -> })
    client.startConnection(object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            // A failed setup stores nothing, and a later call tries again.
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
            client.queryProductDetailsAsync(productQuery(BillingClientWrapper.LIST_OF_PRODUCTSV2)) { result, details ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    for (product in details.productDetailsList) {
                        val detail = productDetailJson(product)
                        // addSku is given the regular price, not the introductory one.
                        local.addSku(product.productId, detail.optString("price"))
                        local.storeKeyValue("i" + product.productId, detail.toString())
                    }
                }
                // The connection ends after the answer, whether the query succeeded or failed.
                client.endConnection()
            }
        }

        override fun onBillingServiceDisconnected() {}
    })
}

/** The property form FragmentPurchase reads as a statement. */
@get:JvmName("skuDetailsIfNullValue")
val MainActivity.skuDetailsIfNull: Unit
    get() = getSkuDetailsIfNull()

/**
 * Buys the subscription [skuD] through Google Play: its details are read first, then the
 * payment screen opens. onBuyOld gets success() once the purchase is stored and the user is pro,
 * error() when the purchase is cancelled, pending or fails.
 */
fun MainActivity.buyProduct(skuD: String, onBuyOld: CallbackContext?) {
    // The purchase result arrives later, in the listener purchaseClient installs, not here.
    val client = purchaseClient(onBuyOld)
    client.startConnection(object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                onBuyOld?.error(billingResult.debugMessage)
                return
            }
            // Only this product is queried, then the list is searched for the exact id.
            client.queryProductDetailsAsync(productQuery(listOf(skuD))) { result, details ->
                val productDetails = details.productDetailsList.firstOrNull { it.productId == skuD }
                // On failure the connection is ended here. On success it stays open until the
                // purchase listener ends it.
                if (result.responseCode != BillingClient.BillingResponseCode.OK || productDetails == null) {
                    client.endConnection()
                    onBuyOld?.error(result.debugMessage)
                } else {
                    launchPurchase(client, productDetails, onBuyOld)
                }
            }
        }

        override fun onBillingServiceDisconnected() {}
    })
}

/** Buys [skuD] with the details the purchase screen already read; the callback is as buyProduct's. */
fun MainActivity.buyProductNew(skuD: String, productDetails: ProductDetails, onBuyNewCallback: CallbackContext?) {
    // The details come from the caller, so the query step of buyProduct is skipped.
    val client = purchaseClient(onBuyNewCallback)
    client.startConnection(object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                onBuyNewCallback?.error(billingResult.debugMessage)
                return
            }
            Log.d("Hadits", "buyProductNew $skuD")
            launchPurchase(client, productDetails, onBuyNewCallback)
        }

        override fun onBillingServiceDisconnected() {}
    })
}

/** Opens the Google Play page where the user manages the app's subscriptions. */
fun MainActivity.openPlaystoreAccount() {
    // The package parameter points the subscriptions page at this app.
    val uri = Uri.parse("https://play.google.com/store/account/subscriptions?package=$packageName")
    try {
        // A device without an app that can open the link only logs it.
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (e: ActivityNotFoundException) {
        Log.d("Hadits", "openPlaystoreAccount: ${e.message}")
    }
}

/**
 * Clears the app's local data as a fresh install has it: every settings file, the database
 * (copied again from the assets at the next start) and the other files. The caller restarts
 * the app afterwards.
 */
fun MainActivity.clearApplicationData() {
    // The open database is closed and dropped first, so that its files can be deleted and the next
    // start opens a new one.
    SQLitePlugin.db?.close()
    SQLitePlugin.db = null
    val dataDir = File(applicationInfo.dataDir)
    // The settings files are emptied through their editors rather than deleted, so any
    // SharedPreferences already cached in memory are cleared too.
    File(dataDir, "shared_prefs").listFiles()?.forEach {
        getSharedPreferences(it.name.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().commit()
    }
    // Everything else in the data directory is deleted, except the native library directory and
    // the emptied settings.
    dataDir.listFiles()?.forEach {
        if (it.name != "lib" && it.name != "shared_prefs") it.deleteRecursively()
    }
}

/** Lets the user choose the invoice picture; it is shown in [target] and kept for upload. */
fun MainActivity.browsePic(target: ImageView) {
    // The view is kept so that handleAccountResult can show the picture once the picker answers.
    invoicePreview = target
    val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    try {
        startActivityForResult(intent, REQUEST_PICK_INVOICE)
    } catch (e: ActivityNotFoundException) {
        Log.d("Hadits", "browsePic: ${e.message}")
    }
}

/** Sends the chosen invoice picture (base64) with the user's login to the server (uploadInvoice). */
fun MainActivity.upload() {
    val uri = invoiceUri
    if (uri == null) {
        Toast.makeText(this, getString(R.string.invoice_pick_first), Toast.LENGTH_SHORT).show()
        return
    }
    // The whole file is read into memory. If no stream can be opened, the method returns without
    // any message.
    val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
    val params = JSONArray()
        .put(userLocalData!!.loggedUser.username)
        .put(uri.lastPathSegment ?: "invoice")
        .put(Base64.encodeToString(bytes, Base64.NO_WRAP))
    serverRequest!!.CallDataInBackground("uploadInvoice", params, UploadCallback())
}

/** Shares [text] through the apps the user chooses. */
fun MainActivity.socialShare(text: String) {
    val intent = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, text)
    // The chooser has no title, and the user can pick a different app each time.
    startActivity(Intent.createChooser(intent, null))
}

/** A billing client with pending purchases enabled, as the library asks before build. */
private fun MainActivity.newBillingClient(listener: PurchasesUpdatedListener): BillingClient {
    // Prepaid plans and one-time products are allowed to stay pending instead of completing at
    // once.
    val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
        .enablePrepaidPlans().enableOneTimeProducts().build()
    return BillingClient.newBuilder(this).setListener(listener)
        .enablePendingPurchases(pendingPurchasesParams).build()
}

/**
 * The client of one purchase: a completed purchase is stored (registerPurchases), sent to the
 * server and the pro status decided again before cb.success(); anything else is cb.error().
 */
private fun MainActivity.purchaseClient(cb: CallbackContext?): BillingClient {
    // lateinit lets the listener refer to the client built from it, so that it can end that
    // client's connection.
    lateinit var client: BillingClient
    client = newBillingClient(PurchasesUpdatedListener { billingResult, purchases ->
        client.endConnection()
        // Pending purchases are filtered out. An OK answer holding only a PENDING purchase leaves
        // bought empty and reports an error.
        val bought = purchases?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.orEmpty()
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || bought.isEmpty()) {
            cb?.error(billingResult.debugMessage)
            return@PurchasesUpdatedListener
        }
        // The steps run in order: store, then send, because saveProToServer reads the receipt from
        // userLocalData, then decide.
        bought.forEach { registerPurchases(it) }
        saveProToServer()
        checkPro(object : SQLiteCallback() {
            override fun success() {
                // isPro is read only after checkPro has finished deciding again.
                if (isPro) cb?.success() else cb?.error("purchase not active")
            }
        })
    })
    return client
}

/**
 * Opens Google Play's payment screen for [productDetails]. The introductory offer (the lowest
 * first price) is taken when the purchase screen found the user eligible (isEligible for monthly,
 * isEligibleYearly for yearly products), else the regular offer.
 */
private fun MainActivity.launchPurchase(client: BillingClient, productDetails: ProductDetails, cb: CallbackContext?) {
    // Offers are sorted by the price of their first phase, and an offer without phases counts as
    // 0. A free trial at 0 micros comes before a regular 10,000,000.
    val offers = productDetails.subscriptionOfferDetails.orEmpty()
        .sortedBy { it.pricingPhases.pricingPhaseList.firstOrNull()?.priceAmountMicros ?: 0L }
    // Whether a product is yearly is judged only by "yearly" in its id.
    val eligible = if (productDetails.productId.contains("yearly")) isEligibleYearly else isEligible
    // With a single offer, both cases pick the same one.
    val offer = if (eligible) offers.firstOrNull() else offers.lastOrNull()
    val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
    // Without any offer no token is set.
    if (offer != null) productParams.setOfferToken(offer.offerToken)
    val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams.build())).build()
    val result = client.launchBillingFlow(this, flowParams)
    // If the payment screen does not open, the connection ends here. Otherwise the outcome reaches
    // purchaseClient's listener.
    if (result.responseCode != BillingClient.BillingResponseCode.OK) {
        client.endConnection()
        cb?.error(result.debugMessage)
    }
}

/**
 * Every id is queried as a subscription, so a one-time product id would not be found.
 */
private fun productQuery(productIds: List<String>): QueryProductDetailsParams {
    val products = productIds.map {
        QueryProductDetailsParams.Product.newBuilder().setProductId(it)
            .setProductType(BillingClient.ProductType.SUBS).build()
    }
    return QueryProductDetailsParams.newBuilder().setProductList(products).build()
}

/**
 * A subscription's details in the stored JSON form: the regular price is the highest first price
 * of its offers, the introductory price the lowest (the same when there is no introductory offer).
 */
private fun productDetailJson(product: ProductDetails): JSONObject {
    // Only the first phase of each offer counts, and offers without phases are dropped. With first
    // prices of 0 and 49,000,000 micros, the price comes from 49,000,000 and the introductory
    // price from 0.
    val phases = product.subscriptionOfferDetails.orEmpty()
        .mapNotNull { it.pricingPhases.pricingPhaseList.firstOrNull() }
        .sortedBy { it.priceAmountMicros }
    val regular = phases.lastOrNull()
    val intro = phases.firstOrNull()
    // A product without offers gets empty prices and 0 micros.
    return JSONObject()
        .put("productId", product.productId)
        .put("type", BillingClient.ProductType.SUBS)
        .put("title", product.title)
        .put("description", product.description)
        .put("price", regular?.formattedPrice ?: "")
        .put("price_amount_micros", regular?.priceAmountMicros ?: 0L)
        .put("price_currency_code", regular?.priceCurrencyCode ?: "")
        .put("introductoryPrice", intro?.formattedPrice ?: "")
        .put("introductoryPriceAmountMicros", intro?.priceAmountMicros ?: 0L)
}
