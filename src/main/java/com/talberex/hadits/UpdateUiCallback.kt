/*
 * Updates FragmentAccount once a uid arrives. success stores a User built from that uid and the
 * Google account email, marks the user logged in, shows the sign-out, delete and profile rows
 * while hiding the sign-up row, and loads a circle-cropped photo into mFoto. Name and username
 * text are read back from userLocalData.loggedUser after storing, so they show whatever the store
 * returns. error only shows the message as a toast.
 */
package com.talberex.hadits

import android.util.Log
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

class UpdateUiCallback(
    private val account: GoogleSignInAccount,
    private val fragment: FragmentAccount
) : CallbackContext() {
    override fun success(uid: String?) {
        super.success(uid)
        // email!! throws if the Google account carries no email; the last two User fields are left
        // empty.
        val user = User(uid, account.email!!, "", "")


        fragment.userLocalData!!.storeUserData(user)
        fragment.userLocalData!!.setUserLoggedIn(true)
        fragment.llSignOut!!.visibility = View.VISIBLE
        fragment.llDeleteAccount!!.visibility = View.VISIBLE
        fragment.llProfile!!.visibility = View.VISIBLE
        fragment.tvUser!!.text = fragment.userLocalData!!.loggedUser.name
        fragment.tvUser!!.background = null
        fragment.tvUsername!!.text = fragment.userLocalData!!.loggedUser.username
        fragment.llSignUp!!.visibility = View.GONE
        fragment.tvUsername!!.visibility = View.VISIBLE

        // A null photoUrl goes straight to the bundled profile drawable.
        if (account.photoUrl!=null) {
            if (fragment.mFoto!=null) {
                fragment.mainActivity!!.runOnUiThread {
                    val googleFoto = account.photoUrl.toString()
                    // Any URL text under 10 characters, the empty string included, falls back to
                    // the bundled drawable instead of a network load.
                    if (googleFoto.isEmpty() || googleFoto == "" || googleFoto.equals("") || googleFoto.length<10) {
                        Glide.with(fragment.context!!)
                            .load(R.drawable.profile)
                            .thumbnail(0.5f)
                            .apply(RequestOptions.circleCropTransform())
                            .into(fragment.mFoto!!)
                    } else {
                        Log.d("FOto", googleFoto)
                        // The URL is saved under "googlefoto" in userLocalData before it is
                        // loaded.
                        fragment.userLocalData!!.storeKeyValue("googlefoto", googleFoto)
                        // Loading through the application context ties the request to the
                        // application's lifecycle rather than this fragment's.
                        Glide.with(fragment.mainActivity!!.applicationContext)
                            .load(googleFoto)
                            .thumbnail(0.5f)
                            .apply(RequestOptions.circleCropTransform())
                            .into(fragment.mFoto!!)
                    }
                }
            }else{
                Glide.with(fragment.mainActivity!!.applicationContext)
                    .load(R.drawable.profile)
                    .thumbnail(0.5f)
                    .apply(RequestOptions.circleCropTransform())
                    .into(fragment.mFoto!!)
            }
        } else {
            Glide.with(fragment.mainActivity!!.applicationContext)
                .load(R.drawable.profile)
                .thumbnail(0.5f)
                .apply(RequestOptions.circleCropTransform())
                .into(fragment.mFoto!!)
        }
    }

    override fun error(errorMessage: String?) {
        super.error(errorMessage)
        // A null message appears as the text "null", since toString on a null String? returns
        // that.
        Toast.makeText(
            fragment.mainActivity!!.applicationContext,
            errorMessage.toString(),
            Toast.LENGTH_SHORT
        ).show()
    }
}
