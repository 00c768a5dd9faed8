/*
 * Bundles a query string, its JSONArray of parameters and the callback that is to receive the
 * outcome.
 */
package com.talberex.hadits

import org.json.JSONArray

class DataSQL(
    val query: String?,
    val params: JSONArray?,
    val callbackContext: CallbackContext?
)
