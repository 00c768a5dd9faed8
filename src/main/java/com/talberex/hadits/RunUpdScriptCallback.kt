/*
 * Chains update scripts: each success logs its index and calls runUpdScript with index plus one,
 * so script 2 leads to 3. An error only logs, and no further script is started from here.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONObject

class RunUpdScriptCallback(index:Int,mainActivity:MainActivity) :SQLiteCallback() {
    private val myActivity:MainActivity
    private val index:Int
    init{
        this.index=index
        this.myActivity=mainActivity
    }

    override fun success(data: JSONObject?) {
        super.success()
        Log.d("Hadits","Running Altertable "+index)
        myActivity.runUpdScript(index + 1)
    }

    override fun error(data: JSONObject?) {
        Log.d("Hadits","Running Altertable 1 Error "+data)
    }
}
