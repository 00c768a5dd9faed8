// Stand-in for the Google Play Billing Library (not rebuilt here): it answers unpaid.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A listed product with a plain IDR price: Rp 119.000 for ids containing "yearly", else Rp 12.000 (monthly). */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        boolean yearly = productId != null && productId.contains("yearly");
        PricingPhase phase = yearly
                ? new PricingPhase("Rp 119.000", 119_000_000_000L)
                : new PricingPhase("Rp 12.000", 12_000_000_000L);
        // One-time products get no offers and, lacking getOneTimePurchaseOfferDetails, no price at
        // all; the library gives subscriptions the offers set in the console.
        this.offers = BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails("offer-token-" + productId, phase))
                : null;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Built from the id, where the library returns the title set in the Play Console.
     */
    public String getTitle() {
        return productId + " (Hadits)";
    }

    public String getDescription() {
        return productId;
    }

    /** The offers of a subscription, or null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "'}";
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;
        private final long priceAmountMicros;

        PricingPhase(String formattedPrice, long priceAmountMicros) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        /**
         * Fixed for every phase, unlike the library, which reports the billing currency.
         */
        public String getPriceCurrencyCode() {
            return "IDR";
        }
    }
}
