/*
 * Creates the user data store after the preceding SQLite step and records the expiry value tgl as
 * the 'tgl' row of user_data. When the insert succeeds, it switches to the UI thread to clear
 * notCheckedPurchased and fetch available products. An insert failure is only logged. A failure of
 * the preceding step hides the loading indicator and shows an error message.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

class CheckExpireDateTableCallback(
    private val mainActivity: MainActivity,
    private val tgl: Long?
) : SQLiteCallback() {


    override fun success(json: JSONObject?) {
        Log.d("Hadits", "Running tx21")

        mainActivity.userLocalData!!.setUserDataTable()
        val transactionCreateUserData = SQLiteTransaction(
            mainActivity.database!!
        )
        val jsonParam = JSONArray()
        jsonParam.put(tgl)
        transactionCreateUserData.executeSql(
            "insert into user_data(forkey, value)" +
                    "values" + "('tgl',?)", jsonParam, object : SQLiteCallback() {
                override fun success(json: JSONObject?) {
                    Log.d("Hadits", "Done insert user data")
                    // The product lookup starts only after the tgl row has been stored.
                    mainActivity.runOnUiThread(Runnable {
                        mainActivity.notCheckedPurchased = false
                        mainActivity.getAvailableProducts()
                    })
                }

                override fun error(json: JSONObject?) {
                    Log.d("Hadits", "Error insert user data")
                }
            })
        transactionCreateUserData.run(null)
    }

    override fun error(json: JSONObject?) {
        mainActivity.runOnUiThread(Runnable {
            mainActivity.hideLoading()

            mainActivity.showMessage(mainActivity.getString(R.string.app_name), "gagal create user data")
        })
    }
}
