/*
 * Asks for an email and checks only that it is non-empty and contains "@". It then sends the email
 * alone as a "kirimEmail" request through ServerRequest, while a spinner replaces the form. The
 * reset button runs attemptLogin, which either marks the email field or calls showProgress(true)
 * and resetPassword. A -3 result shows an error dialog and keeps the form; any other reply shows a
 * toast and ends the activity with RESULT_OK and a "resetdone" extra.
 */
package com.talberex.hadits

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.AlertDialog
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONArray
import org.json.JSONObject

class ResetActivity : AppCompatActivity() {
    /**
     * Log tag, readable from outside but only set inside this class.
     */
    var TAG = "reset"
        private set
    // UI references.
    private var mEmailView: EditText? = null
    private var mProgressView: View? = null
    private var mLoginFormView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppThemeMaterial)
        setContentView(R.layout.activity_reset)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Set up the form.
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The view is cast to TextInputEditText but stored as an EditText, so only EditText
        // members are used on it.
        mEmailView = findViewById<View>(R.id.edResetEmail) as TextInputEditText

        var activity = this
        // Set up the reset button.
        val mResetButton = findViewById<Button>(R.id.bReset)
        mResetButton.setOnClickListener { activity.attemptLogin() }

        mLoginFormView = findViewById(R.id.login_form)
        mProgressView = findViewById(R.id.login_progress)
    }

    /**
     * Attempts to request a password reset for the email in the form.
     * If the email is missing or invalid, the error is presented and
     * no request is made.
     */
    private fun attemptLogin() {

        // Reset errors.
        mEmailView!!.setError(null)

        // Store values at the time of the attempt.
        val email = mEmailView!!.getText().toString()

        var cancel = false
        // focusView is non-null whenever cancel is true, since both failing branches set them
        // together.
        var focusView: View? = null
        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView!!.setError(getString(R.string.error_field_required))
            focusView = mEmailView
            cancel = true
        } else if (!isEmailValid(email)) {
            // Reached for text without "@": "name.example" fails here, while "a@" passes
            // isEmailValid.
            mEmailView!!.setError(getString(R.string.error_invalid_email))
            focusView = mEmailView
            cancel = true
        }

        if (cancel) {
            // There was an error; don't send the request and focus the
            // form field with an error.
            focusView!!.requestFocus()
        } else {
            // Show a progress spinner and send the reset request.
            showProgress(true)
            // The spinner stays up until one of resetPassword's callbacks calls
            // showProgress(false).
            resetPassword()
        }
    }

    /**
     * Only the email goes into the request array; its single slot holds the Editable from the
     * field, not a String.
     */
    private fun resetPassword() {
        var array = JSONArray()
        var device = Device(this)
        var s_prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Empty string when no "token" was stored in the default SharedPreferences.
        var receivedToken = s_prefs.getString("token", "")
        Log.d("Login", "Receive Token " + receivedToken);
        device.setToken(receivedToken)
        array.put(mEmailView!!.getText())
        ServerRequest(this).CallDataInBackground("kirimEmail", array, object : CallbackContext() {
            override fun success(objects: JSONObject?) {
                try {
                    Log.d(TAG, objects.toString())
                    showProgress(false)
                    // optInt gives 0 for a missing or non-numeric "result", so only an explicit -3
                    // shows the dialog; anything else counts as a sent email.
                    if (objects!!.optInt("result") == -3) {
                        showMessage(getString(R.string.error_incorrect_password))
                    } else {
                        Toast.makeText(applicationContext, "Silakan cek email untuk tahap selanjutnya.", Toast.LENGTH_SHORT).show()
                        // The launch intent comes back to the caller with resetdone=true and
                        // RESULT_OK.
                        val returnIntent = intent
                        returnIntent.putExtra("resetdone", true)
                        setResult(AppCompatActivity.RESULT_OK, returnIntent)
                        finish()
                    }
                } catch (e: Exception) {
                    // A null reply throws at objects!! after the spinner is hidden; the exception
                    // is only printed and the activity stays open.
                    e.printStackTrace()
                }
            }

            override fun error(message: String?) {
                super.error(message)
                // Hides the spinner and shows the error text as a toast, leaving the email in the
                // field.
                showProgress(false)
                Toast.makeText(this@ResetActivity, message, Toast.LENGTH_SHORT).show()
            }
        })
    }


    fun showMessage(message: String) {
        val dlAlert = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        dlAlert.setMessage(message)
        dlAlert.setPositiveButton("Ok", null)
        dlAlert.show()
    }

    private fun isEmailValid(email: String): Boolean {
        // Looser than the register screen's check: any text containing "@" passes.
        return email.contains("@")
    }

    /**
     * Shows the progress UI and hides the form.
     */
    private fun showProgress(show: Boolean) {
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

        // Works the same way as in register: visibility is set now and again when the animation
        // ends. show=true makes the form GONE and fades it to 0, while the spinner becomes VISIBLE
        // and fades to 1.
        mLoginFormView!!.visibility = if (show) View.GONE else View.VISIBLE
        mLoginFormView!!.animate()
                .setDuration(shortAnimTime.toLong())
                .alpha((if (show) 0 else 1).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        mLoginFormView!!.visibility = if (show) View.GONE else View.VISIBLE
                    }
                })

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
    }
}
