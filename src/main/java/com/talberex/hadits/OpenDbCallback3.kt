/*
 * SQLite callback whose no-argument success does nothing, not even calling the base class.
 */
package com.talberex.hadits

class OpenDbCallback3() : SQLiteCallback() {
    override fun success() {
    }

}
