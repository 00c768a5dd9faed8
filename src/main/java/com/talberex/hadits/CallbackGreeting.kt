/*
 * An abstract receiver whose one method gets the whole greeting header object.
 */
package com.talberex.hadits

import org.json.JSONObject

/**
 * Receives the greeting-card header from MainActivity.getGreetingCards: title, desc, the two list
 * pictures and the "list" of card categories.
 */
abstract class CallbackGreeting {
    abstract fun success(data: JSONObject)
}
