/*
 * Overrides success only to call the base SQLiteCallback handling unchanged.
 */
package com.talberex.hadits

class OpenDbSuccess10Callback() : SQLiteCallback() {
    override fun success() {
        super.success()
    }
}
