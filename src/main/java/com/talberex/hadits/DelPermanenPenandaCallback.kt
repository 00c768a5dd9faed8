/*
 * Ignores any success message through an empty success override.
 */
package com.talberex.hadits

class DelPermanenPenandaCallback : CallbackContext() {
    override fun success(message: String?) {
    }
}
