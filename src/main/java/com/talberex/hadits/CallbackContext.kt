/*
 * Open base for result callbacks in which every success and error overload has an empty body. A
 * subclass overrides only the overloads its caller uses, and calls to the others do nothing.
 */
package com.talberex.hadits

import android.view.View

import org.json.JSONArray
import org.json.JSONObject

open class CallbackContext {
    private var tag: Any? = null

    init {
        tag = "Hadits"
    }

    open fun success() {}
    open fun success(value: Any?) {}
    open fun success(value: JSONArray?) {}
    open fun success(idx: Int) {}
    open fun success(strValue: String?) {}
    open fun success(value: JSONObject?) {}
    open fun success(v: View?) {}
    open fun success(value: List<*>?) {}
    open fun error(value: String?) {}
    open fun error(value: JSONObject?) {}
}
