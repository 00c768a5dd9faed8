/*
 * Base callback whose success and error overloads are empty or only log, so subclasses override
 * just the ones they need; success(String?) throws on null.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

abstract class SQLiteCallback{
    open fun success(objects: JSONObject?){

    }
    open fun success(objects: JSONArray?){

    }
    open fun success(){
        
    }
    open fun error(objects: JSONObject?){

    }
    open fun error(message: String){
        Log.d("TAG", "Error " + message)
    }
    open fun success(line: String?) {
        Log.d("TAG", line!!)
    }
    companion object {
    }
}
