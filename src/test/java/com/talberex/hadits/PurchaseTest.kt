/*
 * Covers the PRO subscription flows from the account page and the purchase screen, using
 * AccountSteps' helpers for starting, signing in and restarting. Store purchases are planted with
 * BillingClient's test purchase and server-held ones with server.addPurchase. Tests then tap
 * upgrade, buy or restore, and read MainActivity's isPro and isOnGrace, the expiry in
 * userLocalData, and the purchases the server stored. A successful restore finishes the activity,
 * so checks after it continue on the instance from restarted.
 */
package com.talberex.hadits

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PurchaseTest : AccountSteps() {

    private val monthly = "com.talberex.hadits.android.pro.monthly"

    /** A signed-in user taps "Upgrade ke PRO" on the account page. */
    private fun purchaseScreen(main: MainActivity): FragmentPurchase {
        openAccount(main)
        signedIn(main, "umar@example.com", "Umar")
        tap(accountView(main), R.id.mnUpgradePro)
        // The product rows are filled after the fragment's view exists, so the wait needs both the
        // view and the adapter.
        idleUntil { purchase(main)?.view != null && rows(main).adapter != null }
        return purchase(main)!!
    }

    private fun purchase(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<FragmentPurchase>().firstOrNull()

    private fun rows(main: MainActivity) = purchase(main)!!.requireView().findViewById<RecyclerView>(R.id.rv_purchase)

    /** The texts of each row of the product list, scrolled into view one after another. */
    private fun rowTexts(main: MainActivity): List<List<String>> {
        // A RecyclerView binds only rows near the screen, so each row is scrolled to and waited
        // for before its texts are read.
        val list = rows(main)
        return (0 until list.adapter!!.itemCount).map { i ->
            list.scrollToPosition(i)
            idleUntil { list.layoutManager!!.findViewByPosition(i) != null }
            visibleTexts(list.layoutManager!!.findViewByPosition(i)!!)
        }
    }

    private fun shownMessages(): List<String?> =
        ShadowDialog.getShownDialogs().map { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    private fun alertMessage(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun thePurchaseScreenListsTheProducts() {
        val main = start()
        // A pro feature's upgrade link opens the screen before any price is stored.
        main.setActivePage("propurchase")
        idleUntil { purchase(main)?.view != null && rows(main).adapter != null }
        assertTrue(rows(main).adapter is AdapterPurchaseV2)
        val monthlyRows = rowTexts(main)
        assertEquals(3, monthlyRows.size)
        // The monthly tab shows three rows, all priced "Rp 12.000/bulan", and the first is marked
        // android_only. btnYearly switches every row to "Rp 119.000/tahun".
        assertTrue(monthlyRows.all { it.contains("Rp 12.000/bulan") })
        assertTrue(monthlyRows[0].contains(main.getString(R.string.android_only)))
        tap(purchase(main)!!.requireView(), R.id.btnYearly)
        val yearlyRows = rowTexts(main)
        assertEquals(3, yearlyRows.size)
        assertTrue(yearlyRows.all { it.contains("Rp 119.000/tahun") })
    }

    @Test
    fun buyingEndsUnpaidAndTheUserStaysFree() {
        val main = start()
        val page = purchaseScreen(main)
        // A buy that ends unpaid must hide the progress bar, keep the user free and store nothing
        // on the server. Back then returns to the account page, which still offers the upgrade.
        tap(page.requireView(), R.id.bPurchase)
        val progress = page.requireView().findViewById<View>(R.id.progress_bar_purhcase)
        idleUntil { progress.visibility != View.VISIBLE }
        assertEquals(View.GONE, progress.visibility)
        assertFalse(main.isPro)
        assertTrue(server.purchases().isEmpty())
        main.onBackPressed()
        idleUntil { account(main)!!.isVisible }
        assertTrue(visibleTexts(accountView(main)).contains(main.getString(R.string.upgrade_pro)))
    }

    @Test
    fun aRestoredStorePurchaseMakesTheUserProUntilItsExpiry() {
        val main = start()
        // Bought three days ago, the monthly plan is still running.
        val bought = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)
        BillingClient.testGivePurchase(monthly, bought)
        val page = purchaseScreen(main)
        tap(page.requireView(), R.id.mRestore)
        // A successful restore finishes the activity, which is why the check waits on isFinishing.
        idleUntil { main.isFinishing }
        assertEquals(main.getString(R.string.toast_restore), ShadowToast.getTextOfLatestToast())
        // Expiry is the purchase time plus one calendar month: a plan bought on day 10 of a month
        // expires on day 10 of the next.
        val expiry = Calendar.getInstance().apply { timeInMillis = bought; add(Calendar.MONTH, 1) }.timeInMillis
        assertTrue(main.isPro)
        assertEquals(expiry, main.userLocalData!!.getPurchaseExpires())

        val again = restarted(main)
        openAccount(again)
        // After the restart the account page sends the store purchase to the server, and the test
        // waits for that before reading the page.
        idleUntil { server.purchases().isNotEmpty() }
        val texts = visibleTexts(accountView(again))
        assertTrue(texts.contains(again.getString(R.string.info_subs)))
        assertTrue(texts.contains(MainActivity.getDate(expiry, "dd MMM yyyy")))
        val stored = server.purchases().single()
        assertEquals(monthly, stored.get("productId").asString)
        assertEquals(expiry, stored.get("expiryTime").asLong)
    }

    /** A subscription the user cancelled, bought a month and [days] days ago: it lapsed [days] days ago. */
    private fun lapsedDaysAgo(days: Int) {
        // Going back one month plus days makes the expiry, purchase time plus one month, fall
        // exactly that many days ago.
        val bought = Calendar.getInstance().apply { add(Calendar.MONTH, -1); add(Calendar.DAY_OF_MONTH, -days) }
        BillingClient.testGivePurchase(monthly, bought.timeInMillis, false)
    }

    @Test
    fun aLapsedSubscriptionKeepsAGracePeriodOfAWeek() {
        val main = start()
        lapsedDaysAgo(3)
        val page = purchaseScreen(main)
        tap(page.requireView(), R.id.mRestore)
        idleUntil { main.isOnGrace }
        // The grace period ends 7 days after the stored expiry, so a plan lapsed 3 days ago is on
        // grace. That sets isOnGrace without isPro, and the notice names the grace end.
        val graceEnd = Calendar.getInstance().apply { timeInMillis = main.userLocalData!!.getPurchaseExpires()!!; add(Calendar.DAY_OF_MONTH, 7) }
        val told = main.getString(R.string.info_tenggang, MainActivity.getDate(graceEnd.timeInMillis, "dd/MM/yyyy kk:mm:ss"))
        idleUntil { shownMessages().contains(told) }
        assertTrue(shownMessages().contains(told))
        assertTrue(main.isOnGrace)
        assertFalse(main.isPro)
    }

    @Test
    fun pastTheExpiryAndTheGraceTheUserIsFreeAgain() {
        val main = start()
        // Ten days past expiry is beyond the 7-day grace. The restore fails with an alert and a
        // toast, and the activity stays open.
        lapsedDaysAgo(10)
        val page = purchaseScreen(main)
        tap(page.requireView(), R.id.mRestore)
        idleUntil { alertMessage() == main.getString(R.string.restore_failed) }
        assertEquals(main.getString(R.string.restore_failed), alertMessage())
        assertEquals(main.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isPro)
        assertFalse(main.isOnGrace)
        assertFalse(main.isFinishing)
    }

    @Test
    fun theAccountPageRestoresThePurchaseTheServerHolds() {
        val main = start()
        openAccount(main)
        signedIn(main, "umar@example.com", "Umar")
        // Bought on another device after this one signed in.
        val expiry = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(200)
        server.addPurchase("umar@example.com", "com.talberex.hadits.android.pro.yearly", System.currentTimeMillis(), expiry)
        assertFalse(main.isPro)
        tap(accountView(main), R.id.mInfoRestorePurchase)
        idleUntil { main.isFinishing }
        val again = restarted(main)
        assertTrue(again.isPro)
        openAccount(again)
        val texts = visibleTexts(accountView(again))
        assertTrue(texts.contains(again.getString(R.string.info_subs)))
        assertTrue(texts.contains(MainActivity.getDate(expiry, "dd MMM yyyy")))
    }

    @Test
    fun aFamilyMemberIsProOnlyThroughTheOwnersFamilyPlan() {
        val main = start()
        openAccount(main)
        registerOnServer(main, "ali@example.com", "Ali")
        registerOnServer(main, "zaid@example.com", "Zaid")
        val expiry = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(100)
        // Ali's single-user plan ends 1000 ms after expiry. The final expiry check therefore
        // proves the family plan was used, not this one.
        server.addPurchase("ali@example.com", monthly, System.currentTimeMillis(), expiry + 1000)
        var added: String? = null
        // addMember asks the server to add zaid to ali's membership, and its result must be
        // "success".
        main.serverRequest!!.CallDataInBackground("addMember", JSONArray().put("ali@example.com").put("zaid@example.com"),
            object : CallbackContext() {
                override fun success(value: JSONObject?) {
                    added = value?.optString("result")
                }
            })
        idleUntil { added != null }
        assertEquals("success", added)

        tap(accountView(main), R.id.tv_nama)
        logIn(main, "zaid@example.com", "rahasia1")
        // This counts the requests whose body names "cekPro", the pro check made after zaid logs
        // in.
        val checked = { server.requests().count { it.get("body").asString.contains("\"cekPro\"") } }
        idleUntil { checked() > 0 }
        // A further second of waiting lets the check's answer be applied before isPro is read.
        val end = System.currentTimeMillis() + 1000
        idleUntil { System.currentTimeMillis() > end } // the answer of the check is taken in
        assertFalse("the owner's single-user plan is not shared", main.isPro)

        server.addPurchase("ali@example.com", "com.talberex.hadits.family.pro.yearly", System.currentTimeMillis(), expiry)
        // The current activity is torn down through its controller before a fresh start picks up
        // the family plan.
        controller.pause().stop().destroy()
        val again = start()
        openAccount(again) // the account page checks a signed-in free user's purchases once
        idleUntil { again.isPro }
        assertTrue(again.isPro)
        assertEquals(expiry, again.userLocalData!!.getPurchaseExpires())
    }

    @Test
    fun aRestoreTheServerFailsIsReported() {
        val main = start()
        openAccount(main)
        signedIn(main, "umar@example.com", "Umar")
        // Failing fetchPlaystorePurchase once must bring up the restore_fail alert and leave the
        // user free.
        server.failNext("fetchPlaystorePurchase")
        tap(accountView(main), R.id.mInfoRestorePurchase)
        idleUntil { alertMessage() == main.getString(R.string.restore_fail) }
        assertEquals(main.getString(R.string.restore_fail), alertMessage())
        assertFalse(main.isPro)
    }

    @Test
    fun aSignedOutUserIsAskedToSignInBeforeUpgradingOrRestoring() {
        val main = start()
        openAccount(main)
        // A signed-out user's upgrade tap shows info_login and opens no purchase screen. The
        // restore tap shows restore_login2 and sends no fetchPlaystorePurchase request.
        tap(accountView(main), R.id.mnUpgradePro)
        assertEquals(main.getString(R.string.info_login), alertMessage())
        assertNull(purchase(main))
        tap(accountView(main), R.id.mInfoRestorePurchase)
        assertEquals(main.getString(R.string.restore_login2), alertMessage())
        assertTrue(server.requests().none { it.get("path").asString.endsWith("fetchPlaystorePurchase") })
    }
}
