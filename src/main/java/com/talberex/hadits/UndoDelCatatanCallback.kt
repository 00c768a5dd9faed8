/*
 * Accepts the success call without parameters and does nothing with it.
 */
package com.talberex.hadits

class UndoDelCatatanCallback: CallbackContext() {

    override fun success() {
        // do nothing
    }
}
