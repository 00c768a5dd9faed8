/*
 * Validates a registration form of email, name and two password entries, then sends a "register"
 * request with the form values and device details through ServerRequest. The register button and
 * the editor action on the second password field both run attemptLogin. That method either marks
 * the failing fields, or swaps the form for a spinner and calls register. A -3 result shows an
 * error dialog. Any other reply ends the activity with RESULT_OK and a "registerdone" extra, while
 * the login link ends it with "registerlogin".
 */
package com.talberex.hadits

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.AlertDialog
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONArray
import org.json.JSONObject

class RegisterActivity : AppCompatActivity() {

    // UI references.
    private var mNama: TextInputEditText? = null
    private var mEmailView: AutoCompleteTextView? = null
    private var mPasswordView: TextInputEditText? = null
    private var mPasswordView2: TextInputEditText? = null
    /**
     * Both views are set in onCreate, so the !! uses in showProgress assume onCreate has already
     * run.
     */
    private var mProgressView: View? = null
    private var mLoginFormView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the inflated views use it.
        setTheme(R.style.AppThemeMaterial)
        setContentView(R.layout.activity_register)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Set up the login form.
        mEmailView = findViewById<View>(R.id.tvRegEmail) as AutoCompleteTextView
        mNama = findViewById<View>(R.id.tvRegNama) as TextInputEditText
        mPasswordView = findViewById<View>(R.id.password) as TextInputEditText
        mPasswordView2 = findViewById<View>(R.id.password2) as TextInputEditText

        var activity = this
        // IME_NULL (hardware Enter) or the R.id.login action submits the form, and returning true
        // consumes the event; other actions fall through.
        mPasswordView2!!.setOnEditorActionListener(TextView.OnEditorActionListener { textView, id, keyEvent ->
            if (id == R.id.login || id == EditorInfo.IME_NULL) {
                activity.attemptLogin()
                return@OnEditorActionListener true
            }
            false
        })

        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val mRegisterButton = findViewById<Button>(R.id.bRegDaftar)
        mRegisterButton.setOnClickListener { activity.attemptLogin() }

        mLoginFormView = findViewById(R.id.login_form)
        mProgressView = findViewById(R.id.login_progress)

        findViewById<TextView>(R.id.tvRegLogin).setOnClickListener {
            Log.d("Register", "Clicked")
            // The launch intent is returned with registerlogin=true, so the caller gets its own
            // extras back and can tell this exit from registerdone.
            val returnIntent = activity.intent
            returnIntent.putExtra("registerlogin", true)
            activity.setResult(AppCompatActivity.RESULT_OK,returnIntent)
            activity.finish()
        }

    }

    /**
     * Attempts to register the account specified by the form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual registration attempt is made.
     */
    private fun attemptLogin() {

        // Reset errors.
        mEmailView!!.setError(null)
        mPasswordView!!.setError(null)

        // Store values at the time of the attempt.
        val email = mEmailView!!.getText().toString()
        val password = mPasswordView!!.getText().toString()

        // focusView is non-null whenever cancel is true, because every check that sets cancel also
        // sets it.
        var cancel = false
        var focusView: View? = null

        // Check for a valid password and that both entries agree.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password) || TextUtils.isEmpty(password)) {
            // Reached for an empty password or one rejected by isPasswordValid: "abcd" fails,
            // "abcde" passes.
            mPasswordView!!.setError(getString(R.string.error_invalid_password))
            focusView = mPasswordView
            showToast(getString(R.string.error_invalid_password))
            cancel = true
        } else if (password != mPasswordView2!!.getText().toString()) {
            // Checked only when the first password passes, so at most one password error shows per
            // attempt.
            mPasswordView2!!.error = getString(R.string.error_compare_password)
            focusView = mPasswordView2
            showToast(getString(R.string.error_compare_password))
            cancel = true
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            // Email checks run last and overwrite focusView, so with an empty email and a bad
            // password both fields show errors but focus goes to the email field.
            mEmailView!!.error = getString(R.string.error_field_required)
            focusView = mEmailView
            showToast(getString(R.string.error_field_required))
            cancel = true
        } else if (!isEmailValid(email)) {
            mEmailView!!.error = getString(R.string.error_invalid_email)
            focusView = mEmailView
            showToast(getString(R.string.error_field_required))
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt registration and focus the
            // last form field with an error.
            focusView!!.requestFocus()
        } else {
            // Show a progress spinner and send the registration request.
            showProgress(true)
            // The spinner stays up until a callback in register calls showProgress(false).
            register()
        }
    }

    private fun showToast(text: String) {
        Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * The array's slots are positional: email, name, password, token, platform, uuid, model, OS
     * version. Reordering the put calls changes what each slot carries.
     */
    private fun register() {
        var array = JSONArray()
        var device = Device(this)
        var s_prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Falls back to an empty string when no "token" was stored in the default
        // SharedPreferences.
        var receivedToken = s_prefs.getString("token", "")
        Log.d("Login", "Receive Token " + receivedToken);
        device.setToken(receivedToken)

        array.put(mEmailView!!.getText())
        array.put(mNama!!.getText())
        array.put(mPasswordView!!.getText())
        //        Generating device's variables
        array.put(device.getToken())    // token utk notifikasi
        array.put(device.getPlatform()) // device's platform
        array.put(device.getUuid()) // device's uuid
        array.put(device.getModel())    // device's model
        array.put(device.getOSVersion())    // device's os-version
        ServerRequest(this@RegisterActivity).CallDataInBackground("register", array, object : CallbackContext() {
            override fun success(objects: JSONObject?) {
                Log.d("HADITSReg", objects.toString())
                try {
                    showProgress(false)
                    // optInt gives 0 when "result" is missing or non-numeric, so only an explicit
                    // -3 keeps the form open with a dialog; every other value counts as success.
                    if (objects!!.optInt("result") == -3) {
                        showMessage(getString(R.string.error_register))
                    } else {
                        Toast.makeText(applicationContext, "Pendaftaran berhasil. Silakan cek email untuk tahap selanjutnya.", Toast.LENGTH_SHORT).show()
                        val returnIntent = intent
                        returnIntent.putExtra("registerdone", true)
                        setResult(AppCompatActivity.RESULT_OK, returnIntent)
                        finish()
                    }
                } catch (e: Exception) {
                    // If objects is null, the !! throws after the spinner is already hidden; the
                    // exception is only printed and the form stays visible.
                    e.printStackTrace()
                }
            }

            override fun error(message: String?) {
                super.error(message)

                // Hides the spinner, and the form keeps its input for another attempt.
                showProgress(false)
                Toast.makeText(this@RegisterActivity, message, Toast.LENGTH_SHORT).show()
            }
        })
    }


    fun showMessage(message: String) {
        val dlAlert = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        dlAlert.setMessage(message)
        // With a null listener, Ok only dismisses the dialog.
        dlAlert.setPositiveButton("Ok", null)
        dlAlert.show()
    }

    private fun isEmailValid(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun isPasswordValid(password: String): Boolean {
        // The password must be strictly longer than 4 characters.
        return password.length > 4
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private fun showProgress(show: Boolean) {
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

        // Visibility is set now and again in onAnimationEnd with the same value. show=true makes
        // the form GONE and fades it to alpha 0; show=false makes it VISIBLE and fades it to 1.
        mLoginFormView!!.visibility = if (show) View.GONE else View.VISIBLE
        mLoginFormView!!.animate()
                .setDuration(shortAnimTime.toLong())
                .alpha((if (show) 0 else 1).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        mLoginFormView!!.visibility = if (show) View.GONE else View.VISIBLE
                    }
                })

        // The spinner mirrors the form: VISIBLE and fading to 1 when show is true, GONE and fading
        // to 0 otherwise.
        mProgressView!!.visibility = if (show) View.VISIBLE else View.GONE
        mProgressView!!.animate()
                .setDuration(shortAnimTime.toLong())
                .alpha((if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        mProgressView!!.visibility = if (show) View.VISIBLE else View.GONE
                    }
                })
    }

    companion object {

        /**
         * A dummy authentication store containing user names and passwords.
         */
        private val DUMMY_CREDENTIALS = arrayOf("foo@example.com:hello", "bar@example.com:world")
    }
}
