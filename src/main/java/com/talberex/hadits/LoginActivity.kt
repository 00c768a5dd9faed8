package com.talberex.hadits

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

import org.json.JSONArray
import org.json.JSONObject

/**
 * Login screen, started by MainActivity.viewLogin. An e-mail and password go to the server's
 * "login"; a Google account goes to "loginGoogle". A signed-in user is stored and the screen
 * answers RESULT_OK with "logindone". Register and forgot-password open their screens in its
 * place, so their answers reach MainActivity directly.
 */
class LoginActivity : AppCompatActivity() {

    private var mEmailView: AutoCompleteTextView? = null
    private var mPasswordView: EditText? = null
    private var mProgressView: View? = null
    private var mLoginFormView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppThemeMaterial)
        setContentView(R.layout.activity_login)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mEmailView = findViewById(R.id.email)
        mPasswordView = findViewById(R.id.password)
        mLoginFormView = findViewById(R.id.login_form)
        mProgressView = findViewById(R.id.login_progress)

        findViewById<Button>(R.id.email_sign_in_button).setOnClickListener { attemptLogin() }
        findViewById<View>(R.id.mGoogle).setOnClickListener { signInWithGoogle() }
        findViewById<TextView>(R.id.tvLupaPassword).setOnClickListener { openInstead(ResetActivity::class.java) }
        findViewById<TextView>(R.id.tvDaftar).setOnClickListener { openInstead(RegisterActivity::class.java) }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /** Opens [screen] in this screen's place; its result goes to the screen that opened the login. */
    private fun openInstead(screen: Class<*>) {
        startActivity(Intent(this, screen).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT))
        finish()
    }

    /** Checks that both fields are filled, then asks the server to sign in with them. */
    private fun attemptLogin() {
        mEmailView!!.error = null
        mPasswordView!!.error = null
        val email = mEmailView!!.text.toString().trim()
        val password = mPasswordView!!.text.toString()
        when {
            TextUtils.isEmpty(email) -> {
                mEmailView!!.error = getString(R.string.error_field_required)
                mEmailView!!.requestFocus()
            }
            !email.contains("@") -> {
                mEmailView!!.error = getString(R.string.error_invalid_email)
                mEmailView!!.requestFocus()
            }
            TextUtils.isEmpty(password) -> {
                mPasswordView!!.error = getString(R.string.error_field_required)
                mPasswordView!!.requestFocus()
            }
            else -> {
                showProgress(true)
                ServerRequest(this).CallDataInBackground("login", JSONArray().put(email).put(password), loginCallback(password))
            }
        }
    }

    /**
     * The server answers the user {name, username, session} or, when it refuses, -3. The password
     * is kept with the user (as a hash), which tells the profile page the account has one.
     */
    private fun loginCallback(password: String) = object : CallbackContext() {
        override fun success(value: JSONObject?) {
            showProgress(false)
            val username = value?.optString("username") ?: ""
            if (username.isEmpty()) {
                Log.d("Login", "refused: $value")
                mPasswordView!!.error = getString(R.string.error_incorrect_password)
                mPasswordView!!.requestFocus()
                return
            }
            val local = UserLocalData(this@LoginActivity)
            local.storeUserData(User(value!!.optString("name"), username, password, value.optString("session")))
            local.userLoggedIn = true
            setResult(RESULT_OK, Intent().putExtra("logindone", true))
            finish()
        }

        override fun error(value: String?) {
            showProgress(false)
            Toast.makeText(this@LoginActivity, value, Toast.LENGTH_SHORT).show()
        }
    }

    /** Starts Google's account chooser; where Google sign-in is not available the user stays signed out. */
    private fun signInWithGoogle() {
        try {
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
            startActivityForResult(GoogleSignIn.getClient(this, options).signInIntent, REQUEST_GOOGLE)
        } catch (e: Exception) {
            Log.d("Login", "Google sign-in: ${e.message}")
            Toast.makeText(this, getString(R.string.sign_in_google_failed), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_GOOGLE) return
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        if (task.isSuccessful && task.result?.email != null) {
            loginGoogle(task.result!!)
        } else {
            Toast.makeText(this, getString(R.string.sign_in_google_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /** Tells the server of the Google account (it registers it on first use) and signs it in without a password. */
    private fun loginGoogle(account: GoogleSignInAccount) {
        showProgress(true)
        val params = JSONArray().put(account.email).put(account.displayName ?: "")
        ServerRequest(this).CallDataInBackground("loginGoogle", params, object : CallbackContext() {
            override fun success(value: JSONObject?) {
                val local = UserLocalData(this@LoginActivity)
                local.storeKeyValue("googlefoto", account.photoUrl?.toString() ?: "")
                loginCallback("").success(value)
            }

            override fun error(value: String?) {
                loginCallback("").error(value)
            }
        })
    }

    private fun showProgress(show: Boolean) {
        mLoginFormView!!.visibility = if (show) View.GONE else View.VISIBLE
        mProgressView!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    companion object {
        private const val REQUEST_GOOGLE = 9001
    }
}
