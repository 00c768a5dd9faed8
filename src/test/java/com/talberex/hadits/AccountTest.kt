/*
 * Drives the account screens end to end in Robolectric against the replacement server: sign-up and
 * login, refused input, password reset, renaming, clearing local data, family members and account
 * deletion. Each test builds MainActivity with AccountSteps.start. It moves between activities
 * with opened and returnFrom, which hand the started intent and the finished screen's result over
 * by hand. It then checks both what the screens show and what the server holds, through
 * server.user, server.records and server.requests. Server replies arrive in the background, so
 * every wait goes through idleUntil, which gives up after 10 s and leaves the next assertion to
 * report the failure.
 */
package com.talberex.hadits

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest : AccountSteps() {

    @Test
    fun registerAndLogInShowsTheNameOnTheAccountPage() {
        val main = start()
        openAccount(main)
        // Goes through the registration form and then the login screen the app opens after it, so
        // the account page below belongs to a user signed in by the usual path.
        signUpAndLogIn(main, "aisyah@example.com", "Aisyah", "rahasia1")
        val texts = visibleTexts(accountView(main))
        assertTrue(texts.containsAll(listOf("Aisyah", "aisyah@example.com")))
        // The server's copy of the user carries the name typed in the form, not only the app's
        // local copy.
        assertEquals("Aisyah", server.user("aisyah@example.com")!!.get("name").asString)
        // No stored value in the userDetails preferences equals the typed password, so it is not
        // kept there as typed.
        assertFalse(main.getSharedPreferences("userDetails", 0).all.values.contains("rahasia1"))
    }

    @Test
    fun aWrongPasswordIsRefusedWithTheCodesMessage() {
        val main = start()
        openAccount(main)
        // The account exists on the server, so the refusal below comes from the wrong password and
        // not from an unknown e-mail.
        registerOnServer(main, "hasan@example.com", "Hasan")
        tap(accountView(main), R.id.tv_nama)
        // The login intent is dropped: the screen never finishes, so no result is handed back.
        val (_, login) = opened(main, LoginActivity::class.java)
        type(login, R.id.email, "hasan@example.com")
        type(login, R.id.password, "salah123")
        tap(login.window.decorView, R.id.email_sign_in_button)
        val password = login.findViewById<EditText>(R.id.password)
        // The refusal comes back without a username, and loginCallback then sets
        // error_incorrect_password on the password field; waiting on the error lets that
        // background reply arrive.
        idleUntil { password.error != null }
        assertEquals(login.getString(R.string.error_incorrect_password), password.error)
        // After a refusal the login screen stays open and nothing is marked signed in locally.
        assertFalse(login.isFinishing)
        assertFalse(main.userLocalData!!.userLoggedIn)
    }

    @Test
    fun anEmptyEmailIsRefusedByTheRegistrationForm() {
        val main = start()
        openAccount(main)
        tap(accountView(main), R.id.tvSignUp)
        val (_, register) = opened(main, RegisterActivity::class.java)
        type(register, R.id.tvRegNama, "Tanpa Email")
        type(register, R.id.password, "rahasia1")
        type(register, R.id.password2, "rahasia1")
        tap(register.window.decorView, R.id.bRegDaftar)
        assertEquals(register.getString(R.string.error_field_required), register.findViewById<TextView>(R.id.tvRegEmail).error)
        // The form shows the same message on the e-mail field and as a toast.
        assertEquals(register.getString(R.string.error_field_required), ShadowToast.getTextOfLatestToast())
        assertFalse(register.isFinishing)
        // No request body names the register call, so the refusal happened before any server
        // request.
        assertTrue(server.requests().none { it.get("body").asString.contains("\"register\"") })
    }

    @Test
    fun forgotPasswordSendsTheResetMailAndLeadsBackToTheLogin() {
        val main = start()
        openAccount(main)
        registerOnServer(main, "fatimah@example.com", "Fatimah")
        tap(accountView(main), R.id.tv_nama)
        val (loginIntent, login) = opened(main, LoginActivity::class.java)
        // tvLupaPassword goes through openInstead: ResetActivity is started with
        // FLAG_ACTIVITY_FORWARD_RESULT and the login finishes at once.
        tap(login.window.decorView, R.id.tvLupaPassword)
        // The reset screen was started by the login, so its intent is read from the login's
        // shadow; opened() only reads MainActivity's.
        val resetIntent = shadowOf(login).nextStartedActivity
        assertTrue(login.isFinishing)
        val reset = Robolectric.buildActivity(ResetActivity::class.java, resetIntent).setup().get()
        type(reset, R.id.edResetEmail, "fatimah@example.com")
        tap(reset.window.decorView, R.id.bReset)
        // The reset screen was opened in the login's place, so its answer goes to the login's caller.
        returnFrom(main, loginIntent, reset)
        // Exactly one mail is recorded, addressed to the account; single() fails on none or
        // several.
        assertEquals("fatimah@example.com", server.records("mail").single().get("to").asString)
        // opened() fails unless MainActivity's next started screen is LoginActivity, so this
        // checks that the app leads back to the login.
        opened(main, LoginActivity::class.java)
    }

    @Test
    fun aNewNameFromTheProfileIsSavedAndShown() {
        val main = start()
        openAccount(main)
        signedIn(main, "hasan@example.com", "Hasan")
        // The profile page is a fragment inside MainActivity, so it is awaited through the
        // fragment manager rather than through opened().
        tap(accountView(main), R.id.mnProfile)
        idleUntil { profile(main)?.view != null }
        val form = profile(main)!!.requireView()
        form.findViewById<TextView>(R.id.mnama).text = "Hasan Basri"
        tap(form, R.id.mSimpan)
        idleUntil { account(main)!!.isVisible }
        assertEquals("Hasan Basri", server.user("hasan@example.com")!!.get("name").asString)
        assertTrue(visibleTexts(accountView(main)).contains("Hasan Basri"))
    }

    @Test
    fun clearingLocalDataStartsTheAppAsNew() {
        val main = start()
        openAccount(main)
        signedIn(main, "hasan@example.com", "Hasan")
        tap(accountView(main), R.id.mInfoClear31)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { alertMessage() == main.getString(R.string.clear_restart) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming makes MainActivity finish after starting its replacement intent.
        val restart = shadowOf(main).nextStartedActivity
        assertTrue(main.isFinishing)
        controller.pause().stop().destroy()
        // Built directly rather than through start(), which would mark the language as chosen and
        // the first run as done and hide what clearing removed.
        val fresh = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        idleUntil { fresh.isDbLoaded }
        assertTrue(fresh.supportFragmentManager.fragments.any { it is FragmentSplashLanguage })
        assertFalse(fresh.userLocalData!!.userLoggedIn)
    }

    @Test
    fun aFamilyMemberIsAddedAndListed() {
        val main = familyPage()
        val dialog = submitMember(main, "zaid@example.com")
        idleUntil { visibleTexts(family(main)!!.requireView()).contains("Zaid") }
        assertTrue(visibleTexts(family(main)!!.requireView()).containsAll(listOf("Zaid", "zaid@example.com")))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aFamilyMemberTheServerRefusesIsNotAdded() {
        val main = familyPage()
        var dialog = submitMember(main, "belum@example.com")
        idleUntil { alertMessage() == main.getString(R.string.member_error1) }
        assertEquals(main.getString(R.string.member_error1), alertMessage())
        // The add dialog stays open after a refusal, so it is cancelled before the next attempt.
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.bCancel).performClick()

        // With a family limit of 0 even a registered e-mail is refused with member_limit_info;
        // finally puts the limit back to 5 even when a step inside throws.
        server.setFamilyLimit(0)
        try {
            dialog = submitMember(main, "zaid@example.com")
            idleUntil { alertMessage() == main.getString(R.string.member_limit_info) }
        } finally {
            server.setFamilyLimit(5)
        }
        assertEquals(main.getString(R.string.member_limit_info), alertMessage())
        assertTrue(dialog.isShowing)
        assertFalse(visibleTexts(family(main)!!.requireView()).contains("Zaid"))
    }

    @Test
    fun aDeletionRequestedForLaterCanBeUndone() {
        val main = start()
        openAccount(main)
        signedIn(main, "umar@example.com", "Umar")
        tap(accountView(main), R.id.mnDeleteAccount)
        // rbNow is not touched, so the popup's default choice is used, unlike the failing-deletion
        // test below.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnHapus).performClick()
        // "Later" asks for the account's e-mail first.
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // editText finds the first text field in the confirm dialog, where the account's e-mail
        // goes.
        editText(confirm.window!!.decorView)!!.setText("umar@example.com")
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { !main.userLocalData!!.userLoggedIn }
        // One deletion record on the server, with an empty type_delete for this choice.
        assertEquals("", server.records("deleteuser").single().get("type_delete").asString)

        // Logged in again, the account page shows the pending deletion.
        tap(accountView(main), R.id.tv_nama)
        logIn(main, "umar@example.com", "rahasia1")
        // Switching to mnu_toc and back reopens the account page after the new login.
        tap(main.window.decorView, R.id.mnu_toc)
        openAccount(main)
        val status = accountView(main).findViewById<TextView>(R.id.tvStatusHapus)
        idleUntil { status.isShown }
        assertTrue(status.text.contains("90 hari"))
        assertEquals(View.GONE, accountView(main).findViewById<View>(R.id.mnDeleteAccount).visibility)

        tap(accountView(main), R.id.llPulihkan)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYa).performClick()
        idleUntil { main.isFinishing }
        val again = restarted(main)
        // Counted before the account page opens, so the wait below needs a status request made by
        // the restarted app.
        val asked = statusRequests()
        openAccount(again)
        idleUntil { statusRequests() > asked }
        shadowOf(Looper.getMainLooper()).idle()
        // After the undo the pending status is hidden and the delete entry is back.
        assertFalse(accountView(again).findViewById<View>(R.id.viewStatusHapus).isShown)
        assertTrue(accountView(again).findViewById<View>(R.id.mnDeleteAccount).isShown)
    }

    @Test
    fun aDeletionTheServerFailsIsReportedAndTheAccountStays() {
        val main = start()
        openAccount(main)
        signedIn(main, "umar@example.com", "Umar")
        // The replacement server is told to fail the next ApiCreatedeleteuser call.
        server.failNext("ApiCreatedeleteuser")
        tap(accountView(main), R.id.mnDeleteAccount)
        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<View>(R.id.rbNow).performClick()
        popup.findViewById<View>(R.id.btnHapus).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // A failed deletion shows messagetidakberhasilhapusakun and changes nothing: the user
        // stays on the server, no deletion is recorded and no pending status shows.
        assertEquals(main.getString(R.string.messagetidakberhasilhapusakun), ShadowToast.getTextOfLatestToast())
        assertNotNull(server.user("umar@example.com"))
        assertTrue(server.records("deleteuser").isEmpty())
        assertFalse(accountView(main).findViewById<View>(R.id.viewStatusHapus).isShown)
    }

    /** How often the app has asked the server for the account's deletion status. */
    private fun statusRequests() = server.requests().count { it.get("path").asString.endsWith("Apicekdeleteuser") }

    private fun profile(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().firstOrNull()

    /** Ali, signed in, opens his family page; Zaid has an account too. */
    private fun familyPage(): MainActivity {
        val main = start()
        openAccount(main)
        // Zaid is registered first so that adding him as a member can succeed.
        registerOnServer(main, "zaid@example.com", "Zaid")
        signedIn(main, "ali@example.com", "Ali")
        // The family page is opened by setActivePage directly, not by taps.
        main.setActivePage("family")
        idleUntil { family(main)?.view != null }
        return main
    }

    /** "Add member" with [email]; the add dialog is returned. */
    private fun submitMember(main: MainActivity, email: String): android.app.Dialog {
        tap(family(main)!!.requireView(), R.id.bAdd)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etEmail).setText(email)
        dialog.findViewById<View>(R.id.bSubmit).performClick()
        return dialog
    }

    private fun family(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<FamilyMember>().firstOrNull()

    /**
     * Null when there is no dialog or it has no standard message view; idleUntil conditions treat
     * that as not yet.
     */
    private fun alertMessage(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
