/*
 * Hides the FragmentMarkah progress indicator when the list query succeeds, ignoring the result.
 */
package com.talberex.hadits

import org.json.JSONObject

class LoadListMarkahCallback(var fragment: FragmentMarkah) : SQLiteCallback() {
    override fun success(obj: JSONObject?) {
        this.fragment.showProgress(false)
    }
}
