/*
 * Gives FragmentPurchase's helper names through type aliases onto existing callback and listener
 * classes, so each name resolves at compile time to its class and adds no behaviour.
 * CheckProCallback builds a new RestoreSqliteCallback for the fragment on every call. activity_2
 * casts the host activity to MainActivity on every read and gives null while the fragment has no
 * activity.
 */
package com.talberex.hadits

/*
 * FragmentPurchase names its helpers as below; each is one of the existing classes written for it.
 */

/** A purchase with the progress bar shown (new billing): PurchaseCallbackWithProgress. */
typealias OnBuyNewCallback = PurchaseCallbackWithProgress

/** A purchase with the progress bar shown (product id only): PurchaseCallbackWithProgressB. */
typealias OnBuyOldCallback = PurchaseCallbackWithProgressB

/** The monthly pro button's purchase, no progress bar: PurchaseAlertCallback. */
typealias OnBuyMonthlyCallback = PurchaseAlertCallback

/** The yearly pro button's purchase, no progress bar: PurchaseAlertCallbackB. */
typealias OnBuyYearlyCallback = PurchaseAlertCallbackB

/** The restore button: RestorePurchasesRunnable queries Google Play again. */
typealias OnRestoreRunnable = RestorePurchasesRunnable

/** The server's answer when Google Play could not be asked: RestoreResultCallback. */
typealias InAppPurchaseCallback = RestoreResultCallback

/** Row taps of AdapterPurchase: ProductClickListenerB. */
typealias PurchaseClickListener = ProductClickListenerB

/** Row taps of AdapterPurchaseV2: ProductClickListener. */
typealias PurchaseV2ClickListener = ProductClickListener

/**
 * What FragmentPurchase runs after checkPro during a restore: RestoreSqliteCallback confirms a pro
 * user, else asks the server (getInAppPurchase).
 */
fun CheckProCallback(purchase: FragmentPurchase): SQLiteCallback = RestoreSqliteCallback(purchase)

/** The activity as FragmentPurchase's helpers name it (the fragment keeps its own copy private). */
val FragmentPurchase.activity_2: MainActivity?
    get() = getActivity() as MainActivity?

/** The Java-style setter the row listeners call. */
fun FragmentPurchase.setSelectedPurchase(position: Int) {
    // The position is stored exactly as given, with no check against the size of the list.
    selectedPurchase = position
}
