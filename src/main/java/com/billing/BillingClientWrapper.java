/*
 * Holds the fixed product ids of the subscriptions the purchase screen offers. The list is wrapped
 * as unmodifiable, so adding or removing entries throws UnsupportedOperationException. The private
 * constructor means the class is only used through its static field.
 */
package com.billing;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The subscriptions the purchase screen sells.
 */
public final class BillingClientWrapper {

    /**
     * Monthly and yearly alternate (single, bundle, family), the order FragmentPurchase reads the
     * product details in.
     */
    public static final List<String> LIST_OF_PRODUCTSV2 = Collections.unmodifiableList(Arrays.asList(
            "com.talberex.hadits.android.pro.monthly",
            "com.talberex.hadits.android.pro.yearly",
            "com.talberex.hadits.bundle.pro.monthly",
            "com.talberex.hadits.bundle.pro.yearly",
            "com.talberex.hadits.family.pro.monthly",
            "com.talberex.hadits.family.pro.yearly"));

    private BillingClientWrapper() {
    }
}
