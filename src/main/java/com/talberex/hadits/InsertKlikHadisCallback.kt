/*
 * Overrides success only to pass straight through to the base CallbackContext handling.
 */
package com.talberex.hadits

class InsertKlikHadisCallback() : CallbackContext() {
    override fun success() {
        super.success()
    }
}
