/*
 * Records a completed share. When the system reports which app was picked in a share chooser, the
 * receiver reads the shared item's fields from the intent and takes the picked app's package from
 * the chosen component. For each match it posts one entry to /sharecontent/ through
 * ServerSearchRequest, using the logged-in username or an empty string.
 */
package com.talberex.hadits

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.json.JSONArray
import org.json.JSONObject

class ShareReceiver : BroadcastReceiver() {
    private lateinit var serverSearchRequest: ServerSearchRequest
    private lateinit var userLocalData: UserLocalData
    private lateinit var mainActivity: MainActivity
    override fun onReceive(context: Context?, intent: Intent?) {
        mainActivity = MainActivity()
        userLocalData = UserLocalData(context)
        serverSearchRequest = ServerSearchRequest(context!!)
        var sosialmedia: String? = ""
        var imam: String? = ""
        var nohdt: String? = ""
        var filename: String? = ""
        var category: String? = ""
        var title: String? = ""
        val userEmail : String
        // With a null intent or extras, check is null and prints as "null", which matches nothing,
        // so no request is sent.
        val check = if(intent!=null && intent.extras!=null) intent.extras!!.get(Intent.EXTRA_CHOSEN_COMPONENT) else null
        // A ComponentName prints as ComponentInfo{package/class}; the lazy pattern runs from the
        // brace to the first slash, so "{com.example.app/" becomes "com.example.app" after the
        // replaces below.
        val matches = Regex("\\{.*?\\/").findAll(check.toString())
        if (intent != null) {
            imam = intent.getStringExtra("imam")
            nohdt = intent.getStringExtra("nohdt")
            filename =  intent.getStringExtra("filename")
            category =  intent.getStringExtra("category")
            title = intent.getStringExtra("title")

        }
        if(userLocalData.userLoggedIn){
            userEmail = userLocalData.loggedUser.username
        } else {
            userEmail = ""
        }
        for (match in matches){
            mainActivity.ErrorLog("trackdadheini","hello")
            sosialmedia = match.value.replace("{","").replace("/","")
            // The !! calls require the imam, nohdt, filename, category and title extras whenever a
            // match is found.
            insertShare(imam!!, nohdt!!, userEmail, category!!,filename!!,sosialmedia,title!!)
        }
    }

    fun insertShare(
        imam: String,nohdt:String,useremail: String,
            categorycontent: String, filename: String, sosialmedia: String,title:String){
        mainActivity.ErrorLog("trackdadheini",imam + " " + nohdt + " " + useremail + " " + categorycontent + " " + filename + " " + sosialmedia )

        try {
            // The positions are fixed, and reordering changes which value lands in each slot of
            // the request body.
            val dataPost = JSONArray()
            dataPost.put(useremail) // email
            dataPost.put(imam) // imam
            dataPost.put(nohdt) // hadits
            dataPost.put(categorycontent) // bagaian hadits
            dataPost.put(filename) // filename
            dataPost.put(sosialmedia) // sosial media type
            dataPost.put(title) // title
            val urlScript = "/sharecontent/"
            // Only synchronous exceptions from building or queuing the request reach the catch
            // below.
            serverSearchRequest.CallDataInBackground(dataPost, urlScript, object : CallbackContext() {
                override fun success(jsonObject: JSONObject?) {
                    mainActivity.ErrorLog("trackdadheshare", "berhasil")
                    mainActivity.ErrorLog("trackdadheshare",jsonObject.toString())
                }

                override fun success() {
                    super.success()
                    mainActivity.ErrorLog("trackdadheshare", "berhasil2")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }
}
