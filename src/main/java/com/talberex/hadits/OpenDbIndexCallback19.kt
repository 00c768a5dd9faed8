package com.talberex.hadits

import android.util.Log
import org.json.JSONArray

class OpenDbIndexCallback19(activity: MainActivity, sqLiteTransaction: SQLiteTransaction) :
    SQLiteCallback() {
    private val activity: MainActivity
    private val sqLiteTransaction: SQLiteTransaction

    init {
        this.activity = activity
        this.sqLiteTransaction = sqLiteTransaction
    }

    override fun success() {

        activity.runOnUiThread(Runnable {
           // Starts from the stored adaEnglish value; the loop below can only turn it true, never
           // back to false.
           var isEnglishExist =
                activity.userLocalData!!.getBooleanKeyValue("adaEnglish")
            run {
                //cek field
                if (activity.userLocalData!!.getBooleanKeyValue("cekFieldEnglish") != true) {
                    val o =
                        activity.database!!.executeSQL(
                            "pragma table_info(had_agregat) ",
                            JSONArray()
                        )
                    Log.d("Hadits", "Field $o")
                    val rows = o!!.optJSONArray("rows")
                    val line = rows.length()
                    for (x in 0 until line) {
                        val jsonObject = rows.optJSONObject(x)
                        if (jsonObject.optString("name") == "Isi_English") {
                            isEnglishExist = true
                        }
                    }
                    activity.userLocalData!!.storeKeyValue("cekFieldEnglish", true)
                    activity.userLocalData!!.storeKeyValue("adaEnglish", isEnglishExist)
                }
            }
         //running index
            sqLiteTransaction.executeSql(
                "CREATE INDEX IF NOT EXISTS IDX_HAD_AGREGAT on had_agregat (imam asc, noHdt asc)",
                JSONArray(),
                object : SQLiteCallback() {
                    override fun success() {
                        super.success()
                    }
                })

            //check fts5
            if (activity.userLocalData!!.getBooleanKeyValue("isIndexingDone") != true) {
                val o =
                    activity.database!!.executeSQL(
                        "SELECT name FROM sqlite_master WHERE name='hadits_all'",
                        JSONArray()
                    )
                val rows = o!!.optJSONArray("rows")
                if (rows.length() > 0) {
                    activity.userLocalData!!.storeKeyValue("isFTS5", true)
                } else {
                    activity.userLocalData!!.storeKeyValue("isFTS5", false)
                }

                activity.userLocalData!!.storeKeyValue("isIndexingDone", true)
            }

            activity.isPro()
            if (!activity.userLocalData!!.userDataTable) {
                activity.checkExpireDateTable(0L)
                activity.ErrorLog("trackdsyncall", "gagal synchdata")
            } else {

                Log.d("Hadits", "Run CYnch")
                activity.checkPro(null)
                activity.synchData()
            }
            activity.database!!.executeCommand("PRAGMA auto_vacuum = 1",
                JSONArray())

            // Readiness is signalled last, after the sync branch and the vacuum setting have been
            // issued.
            activity.onDbReady!!.success()
        })
    }
}
