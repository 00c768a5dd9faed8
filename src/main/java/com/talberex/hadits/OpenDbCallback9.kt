/*
 * SQLite callback whose no-argument success only defers to the base class.
 */
package com.talberex.hadits

class OpenDbCallback9 : SQLiteCallback() {
    override fun success() {
        super.success()
    }
}
