/*
 * Opens a Google Play Billing connection when the observed lifecycle reaches ON_CREATE and closes
 * it on ON_DESTROY. A successful setup callback then queries subscription product details and
 * existing subscription purchases. Purchase lists from that query and from onPurchasesUpdated both
 * go through processPurchases, which hands them to an optional CallbackContext and posts them to
 * purchaseUpdateEvent and purchases. Product details are posted to skusWithProductDetails as a map
 * keyed by product id, and each product's first formatted price is saved through UserLocalData.
 * The create method must run before any method that uses billingClient or userLocalData, because
 * both are assigned only there.
 */
package com.billing;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.talberex.hadits.CallbackContext;
import com.talberex.hadits.MainActivity;
import com.talberex.hadits.UserLocalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps the Google Play Billing Library.
 *
 *     Provides a BillingClient object connected to Google Play.
 *     Notifies other classes through the use of LiveData.
 *     Tracks existing purchases and gives that data to interested classes.
 */
public class BillingClientLifecycle implements LifecycleObserver,
        PurchasesUpdatedListener,
        BillingClientStateListener {

    /**
     * Stays null until create runs, and the product-details callback calls addSku on it.
     */
    public UserLocalData userLocalData;
    /**
     * Receives the same list as purchases on each processPurchases call, including null.
     */
    public SingleLiveEvent purchaseUpdateEvent = new SingleLiveEvent();
    /**
     * Values arrive through postValue, so observers get them on the main thread, possibly after
     * later code in processPurchases has already run.
     */
    public MutableLiveData purchases = new MutableLiveData<List<Purchase>>();
    public MutableLiveData<Map<String, ProductDetails>> skusWithSkuDetails = new MutableLiveData();
    public MutableLiveData<Map<String, ProductDetails>> skusWithProductDetails = new MutableLiveData();

    /**
     * Serves as the context for the BillingClient builder and as the source of the application
     * context given to UserLocalData.
     */
    private MainActivity mainActivity;
    /**
     * Built in create; calling destroy, queryPurchases or querySkuDetails earlier would
     * dereference null.
     */
    private BillingClient billingClient;
    /**
     * Optional; while it is null, processPurchases skips it and still posts to both LiveData
     * fields.
     */
    private CallbackContext purchaseCallback;

    public BillingClientLifecycle(MainActivity context) {
        this.mainActivity = context;
    }

    /**
     * Replaces any earlier callback, and the new one takes effect from the next processPurchases
     * call.
     */
    public void setPurchaseCallback(CallbackContext callback) {
        this.purchaseCallback = callback;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d("Hadits","ON_CREATE create Billing");

        PendingPurchasesParams pendingPurchasesParams =
                PendingPurchasesParams.newBuilder()
                        .enablePrepaidPlans()
                        .enableOneTimeProducts()
                        .build();

        // Assigned before the connection starts, so it already exists when the product-details
        // callback that uses it fires.
        userLocalData = new UserLocalData(mainActivity.getApplicationContext());

        billingClient = BillingClient.newBuilder(mainActivity)
                .setListener(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .build();
        if (!billingClient.isReady()) {
            Log.d("Hadits", "BillingClient: Start connection...");
            // Returns at once, and the outcome is reported through onBillingSetupFinished or
            // onBillingServiceDisconnected.
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d("Hadits", "ON_DESTROY");
        if (billingClient.isReady()) {
            Log.d("Hadits", "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d("Hadits", "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // Any response code other than OK only logs, so neither query runs and no LiveData is
        // updated.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here.
            querySkuDetails();
            // Both queries are asynchronous and independent, so their callbacks may arrive in
            // either order.
            queryPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("Hadits", "onBillingServiceDisconnected");
    }

    /**
     * Query Google Play Billing for existing subscription purchases.
     */
    public void queryPurchases() {
        // When the client is not ready, this only logs and the query is still issued.
        if (!billingClient.isReady()) {
            Log.e("Hadits", "queryPurchases: BillingClient is not ready");
        }

        Log.d("Hadits", "queryPurchases: SUBS");
        // Only subscription purchases are requested, so one-time product purchases never reach
        // processPurchases from this path.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // The response code is not checked: a null result or null list posts null, and any
                // non-null list is processed whatever the code.
                if (billingResult == null) {
                    Log.i("Hadits", "queryPurchases: null purchase result");
                    processPurchases(null);
                } else
                if (purchases == null) {
                    Log.i("Hadits", "queryPurchases: null purchase list");
                    processPurchases(null);
                } else {
                    processPurchases(purchases);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
            List<Purchase> purchases) {

        Log.d("Hadits", "onPurchasesUpdated: "+billingResult.getResponseCode()+":"+billingResult.getDebugMessage());

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d("Hadits", "onPurchasesUpdated: $responseCode $debugMessage");
        // Only OK reaches processPurchases; cancel, already-owned, developer error and other codes
        // just log, so the callback and LiveData keep their last values.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("Hadits", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    Log.d("Hadits", "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("Hadits", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("Hadits", "onPurchasesUpdated: The user already owns this item");
                break;
            default:
                break;
        }
    }

    /**
     * Send purchase SingleLiveEvent and update purchases LiveData.
     */
    private void processPurchases(List<Purchase> purchases) {
        if (purchases != null) {
            Log.d("Hadits", "processPurchases: " + purchases.size() + " purchase(s)");
        } else {
            Log.d("Hadits", "processPurchases: with no purchases");
        }
        // isUnchangedPurchaseList always returns false, so this early return is never taken.
        if (isUnchangedPurchaseList(purchases)) {
            Log.d("Hadits", "processPurchases: Purchase list has not changed");
            return;
        }
        // The callback gets only non-null lists, and it gets them before the LiveData posts.
        if (purchaseCallback != null && purchases != null) {
            Log.d("Hadits", "processPurchases: Callback");
            for (Purchase purchase: purchases) {
                Log.d("Hadits", "processPurchases: Purchase List "+purchase.getOrderId()+":"+purchase.getPurchaseToken());
            }
            purchaseCallback.success(purchases);
        }
        // Null is posted as well, so an observer of either field must handle a null list, for
        // example after a null query result.
        purchaseUpdateEvent.postValue(purchases);
        this.purchases.postValue(purchases);
        if (purchases != null) {
            logAcknowledgementStatus(purchases);
        }
    }

    /**
     * Log the number of purchases that are acknowledged and not acknowledged.
     */
    private void logAcknowledgementStatus(List<Purchase> purchasesList) {
        // For example, three purchases of which two are acknowledged log acknowledged=2
        // unacknowledged=1. An empty list logs zeros for both.
        int acknowledgedCounter = 0;
        int unacknowledgedCounter = 0;
        for (Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged()) {
                acknowledgedCounter++;
            } else {
                unacknowledgedCounter++;
            }
        }
        Log.d("Hadits", "logAcknowledgementStatus: acknowledged=" + acknowledgedCounter +
                " unacknowledged=" + unacknowledgedCounter);
    }

    /**
     * Query Google Play Billing for the subscription product details, store the
     * first formatted price of each product and post the details to skusWithProductDetails.
     */
    public void querySkuDetails() {
        Log.d("Hadits", "querySkuDetails");

        // One SUBS product entry is built for each of the eight ids, and all are sent in a single
        // request.
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        List<String> subIds = Arrays.asList(
                "com.talberex.hadits.pro",
                "com.talberex.hadits.pro.yearly",
                "com.talberex.hadits.android.pro.monthly",
                "com.talberex.hadits.android.pro.yearly",
                "com.talberex.hadits.bundle.pro.monthly",
                "com.talberex.hadits.bundle.pro.yearly",
                "com.talberex.hadits.family.pro.monthly",
                "com.talberex.hadits.family.pro.yearly");
        for (String id : subIds) {
            list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.SUBS).build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(list)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsResult) -> {
                    String BILLING_TAG = "Hadits";
                    // Process the result.
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    switch (responseCode) {
                        case BillingClient.BillingResponseCode.OK:
                            // A null result or an empty list posts an empty map, so observers see
                            // that nothing was returned instead of keeping older details.
                            if (productDetailsResult == null || productDetailsResult.getProductDetailsList().isEmpty()) {
                                Log.w(BILLING_TAG, "onProductDetailsResponse: empty ProductDetails list");
                                skusWithProductDetails.postValue(Collections.emptyMap());
                            } else {
                                // Keyed by product id, so if an id appeared twice the later
                                // details would replace the earlier ones.
                                Map<String, ProductDetails> managedSkuMaps = new HashMap<>();
                                for (ProductDetails productDetails : productDetailsResult.getProductDetailsList()) {
                                    String id = productDetails.getProductId();
                                    managedSkuMaps.put(id, productDetails);

                                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                                    // A product with no subscription offers is still put in the
                                    // map but gets no stored price.
                                    if (subscriptionOfferDetails!=null && !subscriptionOfferDetails.isEmpty()) {
                                        // Only the first offer and its first pricing phase are
                                        // read, so the stored price is that phase's price, not
                                        // necessarily the recurring one.
                                        List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList();
                                        ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(0);
                                        String price = pricingPhase.getFormattedPrice();
                                        userLocalData.addSku(id, price);
                                    }
                                }
                                skusWithProductDetails.postValue(managedSkuMaps);
                                Log.i(BILLING_TAG, "onProductDetailsResponse: count " + managedSkuMaps.size());
                            }
                            break;
                        // These codes only log at error level and post nothing, so
                        // skusWithProductDetails keeps whatever value it last held.
                        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        case BillingClient.BillingResponseCode.ERROR:
                            Log.e(BILLING_TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                            break;
                        case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        default:
                            // Any code not listed above also lands here and is logged with
                            // Log.wtf.
                            Log.wtf(BILLING_TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                    }
                }
        );
    }

    /**
     * Always treats the purchase list as changed.
     */
    private boolean isUnchangedPurchaseList(List<Purchase> purchasesList) {
        // The argument is ignored, so every processPurchases call, even with an identical list,
        // notifies the callback and both LiveData fields.
        return false;
    }
}
