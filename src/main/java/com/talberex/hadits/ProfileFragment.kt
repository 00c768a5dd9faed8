/*
 * Profile screen for editing the display name, and the password when the locally stored user has
 * one. Save takes one of two paths chosen by that stored password: users without a password send
 * email and name to "/Apiupdateuser" through the activity's search request, while others send
 * login, name, old and new password to "updateProfile" after the confirmation check. On success
 * the new User is stored locally, the user is marked logged in, and the screen is left with back
 * navigation. The action bar title is set on attach and again each time the fragment is shown.
 */
package com.talberex.hadits

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONArray
import org.json.JSONObject

class ProfileFragment  : Fragment() {

    /**
     * Assigned in onAttach and again in onCreateView; both read the same host activity.
     */
    private lateinit var activity: MainActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The theme is set before inflating so the Material text inputs in the layout pick it up.
        requireContext().setTheme(R.style.AppThemeMaterial)
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        setHasOptionsMenu(true)
        activity =  (getActivity()  as MainActivity?)!!
        // get Layout component
        val mNamaView = view.findViewById<TextView>(R.id.mnama)
        val mPassOldView = view.findViewById<TextInputEditText>(R.id.mPassOld)
        val mPassNew1View = view.findViewById<TextInputEditText>(R.id.mPassNew1)
        val mPassNew2View = view.findViewById<TextInputEditText>(R.id.mPassNew2)
        val mPassLyt1 = view.findViewById<TextInputLayout>(R.id.txtinputlyt_pass_old)
        val mPassLyt2 = view.findViewById<TextInputLayout>(R.id.txtinputlyt_pass_new_1)
        val mPassLyt3 = view.findViewById<TextInputLayout>(R.id.txtinputlyt_pass_new_2)

        //get data
        val userlocaldata = UserLocalData(activity)
        val u = userlocaldata.loggedUser
        mNamaView.setText(u.name)
        // Same test as the save path below: a blank stored password hides all three password
        // fields.
        if(u.password.isNullOrBlank()){
            mPassLyt1.visibility = View.GONE
            mPassLyt2.visibility = View.GONE
            mPassLyt3.visibility = View.GONE
        }

            // Only the password path uses this request object.
            val request = ServerRequest(context!!)

            val btn_simpan = view.findViewById<Button>(R.id.mSimpan)
            btn_simpan.setOnClickListener(View.OnClickListener {
                // u is read once when the view is created, so the branch follows the stored user
                // at that moment, not at click time.
                if (u!!.password.isNullOrBlank()){
                    activity.showProgress()
                    var params = JSONArray()
                    params.put(activity.email)
                    params.put(mNamaView.text.toString())

                    val requestadditional = activity.serversearchRequest
                    requestadditional!!.CallDataInBackground(params, "/Apiupdateuser", object : CallbackContext() {
                        override fun success(result: JSONObject?) {
                            super.success(result)
                            activity.hideProgress()

                            // The "result" value is JSON array text whose first element is the
                            // status, e.g. "[\"dataupdated\"]" gives "dataupdated".
                            val str = result?.getString("result")
                            if (str != null){
                                val myarr = JSONArray(str.toString()).getString(0)
                                if (myarr.toString() == "dataupdated") {
                                    activity.ErrorLog("inimessageupdate","ini "+result+" result "+myarr+" nama "+mNamaView.text)
                                    activity.showToast(myarr.toString())
                                    // The stored user gets an empty password, so the password
                                    // fields stay hidden on later visits.
                                    var u = User(mNamaView.text.toString(),activity.email, "","")
                                    userlocaldata.storeUserData(u)
                                    userlocaldata.setUserLoggedIn(true)
                                    activity.hideProgress()
                                    activity!!.onBackPressed()
                                } else {

                                    // On a rejected update the progress indicator was already
                                    // hidden above.
                                    activity.showToast(myarr.toString())

                                }
                            }
                        }
                        // A failed call only hides the progress indicator, and no message is
                        // shown.
                        override fun error(error: String?) {
                            super.error(error)
                            activity.hideProgress()
                        }
                    })
                } else {
                    // The server receives login, name, old password, new password in this order.
                    val params = JSONArray()
                    params.put(activity.userLogin)
                    params.put(mNamaView.text)
                    params.put(mPassOldView.text)
                    params.put(mPassNew1View.text)
                    val pass1 = mPassNew1View.text.toString()
                    val pass2 = mPassNew2View.text.toString()

                    // The request is never sent on a mismatch, and no progress is shown. Two empty
                    // fields are equal and pass.
                    if (pass1 != pass2) {
                        activity.showAlert("Update Profil", "Konfirmasi password tidak sesuai")
                        return@OnClickListener
                    }

                    activity.showProgress()
                    request.CallDataInBackground("updateProfile", params, object : CallbackContext() {
                        override fun success(result: JSONObject?) {
                            super.success(result)
                            activity.hideProgress()

                            Log.d("Profile", "" + result)
                            // A missing "result" counts as false, so the server's "msg" is shown
                            // in an alert.
                            if (result!!.optBoolean("result")) {
                                activity.showToast("Update profil berhasil")
                                // After success the new password from the first field, or the current
                                // one when it is left empty, is stored locally (as a hash), which keeps the
                                // password form visible next time.
                                val storedPass = if (pass1.isEmpty()) u.password.orEmpty() else pass1
                                // This new u shadows the captured user only inside this block.
                                var u = User(mNamaView.text.toString(),activity.email, storedPass,"")
                                userlocaldata.storeUserData(u)
                                userlocaldata.setUserLoggedIn(true)

                                activity.onBackPressed()
                            } else {
                                val msg = result.optString("msg")
                                activity.showAlert("Update Profil", msg)
                            }
                        }

                        // Any failure only hides the progress indicator, and the user is not told.
                        override fun error(error: String?) {
                            activity.hideProgress()
                        }
                    })
                }


            })

        return view;
    }

    /**
     * Runs before onCreateView, so the title is in place before the view is built.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context!!)
        activity = getActivity() as MainActivity
        activity.getSupportActionBar()!!.title =  getString(R.string.profile_title)
        activity.getSupportActionBar()!!.subtitle =null
    }

    /**
     * On this screen only the share-app item stays visible, and every other listed item is hidden.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val Bagikan = menu.findItem(R.id.mn_bagikan)
        Bagikan.setVisible(false)
        val BagiApps = menu.findItem(R.id.mn_bagiapps)
        BagiApps.setVisible(true)
        val Setting = menu.findItem(R.id.mn_font)
        Setting.setVisible(false)
        val filter = menu.findItem(R.id.action_filter)
        filter.setVisible(false)
        val indexing = menu.findItem(R.id.mn_indexing)
        indexing.setVisible(false)
        val audio = menu.findItem(R.id.mAudio)
        audio.setVisible(false)
        val reading = menu.findItem(R.id.mReading)
        reading.setVisible(false)
        val matan = menu.findItem(R.id.mnMatan)
        matan.setVisible(false)
    }
    /**
     * onAttach does not run again when a hidden fragment is shown, so the title and subtitle are
     * restored here. The try block catches errors such as a missing action bar, and the stack
     * trace is printed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            try {
                Log.d("HaditsItem", "FragmentProfile Resume ")
                activity.getSupportActionBar()!!.title =  getString(R.string.profile_title)
                activity.getSupportActionBar()!!.subtitle =null
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            Log.d("HaditsItem", "FragmentProfile Hide ")
        }
    }


}
