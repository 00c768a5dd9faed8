package com.talberex.hadits

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.android.billingclient.api.BillingClient

import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The steps a person takes on the account screens, shared by AccountTest and PurchaseTest. */
abstract class AccountSteps : AppTest() {
    /** The database connection is static: one another test class left open would point at that test's files. */
    @Before
    fun openOwnDatabase() {
        SQLitePlugin.db?.close()
        SQLitePlugin.db = null
    }

    /** The billing stand-in keeps given purchases for the whole run. */
    @After
    fun dropStorePurchases() {
        BillingClient.testClearPurchases()
    }

    /** As startMain(), keeping the activity's controller: other screens come in front of it. */
    fun start(intent: Intent? = null): MainActivity {
        UserLocalData(RuntimeEnvironment.getApplication()).apply {
            setLanguageSelected(true)
            setFirstRun(false)
        }
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = controller.get()
        idleUntil { main.isDbLoaded && main.activePage == "home" }
        return main
    }

    /** The app restarted itself (restartAcitivty): the new MainActivity starts from the intent the old one sent. */
    fun restarted(main: MainActivity): MainActivity {
        val intent = shadowOf(main).nextStartedActivity
        require(main.isFinishing && intent?.component?.className == MainActivity::class.java.name) { "no restart" }
        controller.pause().stop().destroy()
        return start(intent)
    }

    /** Taps the account tab. */
    fun openAccount(main: MainActivity): FragmentAccount {
        main.findViewById<View>(R.id.mnu_setting).performClick()
        idleUntil { account(main)?.view != null }
        return account(main)!!
    }

    fun account(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<FragmentAccount>().firstOrNull()

    fun accountView(main: MainActivity): View = account(main)!!.requireView()

    fun tap(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(screen: Activity, id: Int, text: String) {
        screen.findViewById<TextView>(id).text = text
    }

    /** The first text field under [view]. */
    fun editText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
        else -> null
    }

    /** The screen MainActivity started last, built and shown while MainActivity is paused. */
    fun <T : Activity> opened(main: MainActivity, type: Class<T>): Pair<Intent, T> {
        val started = requireNotNull(shadowOf(main).nextStartedActivity) { "no screen started" }
        require(started.component!!.className == type.name) { "started ${started.component} not ${type.name}" }
        controller.pause().stop()
        return Pair(started, Robolectric.buildActivity(type, started).setup().get())
    }

    /** [screen], started with [started], has finished: its result reaches MainActivity, which comes back to the front. */
    fun returnFrom(main: MainActivity, started: Intent, screen: Activity) {
        idleUntil { screen.isFinishing }
        shadowOf(main).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        controller.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** On the login screen MainActivity opened: e-mail, password, sign in. */
    fun logIn(main: MainActivity, email: String, password: String) {
        val (started, login) = opened(main, LoginActivity::class.java)
        type(login, R.id.email, email)
        type(login, R.id.password, password)
        tap(login.window.decorView, R.id.email_sign_in_button)
        returnFrom(main, started, login)
        idleUntil { main.email == email }
    }

    /** From the account page: the sign-up form, then the login screen the app opens after it. */
    fun signUpAndLogIn(main: MainActivity, email: String, name: String, password: String) {
        tap(accountView(main), R.id.tvSignUp)
        val (started, register) = opened(main, RegisterActivity::class.java)
        type(register, R.id.tvRegNama, name)
        type(register, R.id.tvRegEmail, email)
        type(register, R.id.password, password)
        type(register, R.id.password2, password)
        tap(register.window.decorView, R.id.bRegDaftar)
        returnFrom(main, started, register)
        logIn(main, email, password)
    }

    /** A user the server already knows (registered through the app's own request), who then logs in from the account page. */
    fun signedIn(main: MainActivity, email: String, name: String, password: String = "rahasia1") {
        registerOnServer(main, email, name, password)
        tap(accountView(main), R.id.tv_nama)
        logIn(main, email, password)
    }

    /** Registers [email] with the server, as the registration form does. */
    fun registerOnServer(main: MainActivity, email: String, name: String, password: String = "rahasia1") {
        var done = false
        val device = Device(main)
        val params = JSONArray().put(email).put(name).put(password).put("").put(device.platform)
            .put(device.uuid).put(device.model).put(device.oSVersion)
        main.serverRequest!!.CallDataInBackground("register", params, object : CallbackContext() {
            override fun success(value: JSONObject?) {
                done = true
            }
        })
        idleUntil { done }
    }
}
