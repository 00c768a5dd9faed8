// Stand-in for the Google Play Billing Library (not rebuilt here): it answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Connects at once, lists the asked products with plain prices, holds no purchases and ends every flow unpaid. */
public class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The old name of ProductType, still read by the app. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Never throws, where the library's build throws when no listener is set or pending
         * purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Purchases held by the stand-in; only the test-only methods below fill or clear it. */
    private static final List<Purchase> HELD = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * TEST-ONLY: gives the stand-in an active auto-renewing subscription purchase of productId,
     * which later queryPurchasesAsync calls return. Nothing in the app calls this.
     */
    public static synchronized void testGivePurchase(String productId, long purchaseTimeMillis) {
        testGivePurchase(productId, purchaseTimeMillis, true);
    }

    /** TEST-ONLY: as above; autoRenewing false gives a subscription the user has cancelled (it does not renew). */
    public static synchronized void testGivePurchase(String productId, long purchaseTimeMillis, boolean autoRenewing) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", productId)
                    .put("packageName", "com.talberex.hadits")
                    .put("purchaseTime", purchaseTimeMillis)
                    .put("purchaseState", 0) // Play's raw code for a completed purchase
                    .put("purchaseToken", "test-token-" + productId + "-" + purchaseTimeMillis)
                    .put("autoRenewing", autoRenewing)
                    .put("acknowledged", true);
            HELD.add(new Purchase(json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** TEST-ONLY: drops every purchase given by testGivePurchase. */
    public static synchronized void testClearPurchases() {
        HELD.clear();
    }

    private static synchronized List<Purchase> heldPurchases() {
        return new ArrayList<>(HELD);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always connects with OK on the main thread and never calls onBillingServiceDisconnected,
        // where the library binds to the Play service and can fail.
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    private BillingResult readyResult() {
        return ready ? BillingResult.of(BillingResponseCode.OK, "")
                : BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        BillingResult result = readyResult();
        List<ProductDetails> list = new ArrayList<>();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            // Every asked id is listed, where the library returns only products set up in the Play
            // Console.
            for (QueryProductDetailsParams.Product p : params.products()) {
                list.add(new ProductDetails(p.productId(), p.productType()));
            }
        }
        QueryProductDetailsResult details = new QueryProductDetailsResult(list);
        main.post(() -> responseListener.onProductDetailsResponse(result, details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        BillingResult result = readyResult();
        // Held purchases come back whatever the params ask, where the library filters them by
        // product type.
        List<Purchase> list = result.getResponseCode() == BillingResponseCode.OK ? heldPurchases() : new ArrayList<>();
        main.post(() -> responseListener.onQueryPurchasesResponse(result, list));
    }

    /** The flow always ends unpaid: the listener gets USER_CANCELED with no purchases. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (listener != null) {
            main.post(() -> listener.onPurchasesUpdated(
                    BillingResult.of(BillingResponseCode.USER_CANCELED, "Unpaid stand-in"), null));
        }
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.purchaseToken();
        // Any token gets OK and HELD keeps the purchase, while the library drops a consumed item
        // from later queries.
        main.post(() -> responseListener.onConsumeResponse(BillingResult.of(BillingResponseCode.OK, ""), token));
    }
}
