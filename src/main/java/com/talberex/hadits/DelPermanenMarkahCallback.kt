/*
 * success is overridden to do nothing with the given message.
 */
package com.talberex.hadits

class DelPermanenMarkahCallback : CallbackContext() {
    override fun success(message: String?) {
    }
}
