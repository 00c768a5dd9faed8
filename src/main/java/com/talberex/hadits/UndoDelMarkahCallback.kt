/*
 * Accepts the success call without parameters and does nothing with it.
 */
package com.talberex.hadits

class UndoDelMarkahCallback: CallbackContext() {

    override fun success() {
        // do nothing
    }

}
