/*
 * Overrides success with an empty body, so the success message is ignored.
 */
package com.talberex.hadits

class DelMarkahCallback : CallbackContext() {
    override fun success(message: String?) {
    }
}
