/*
 * Overrides success with an empty body, so the base success handling is skipped.
 */
package com.talberex.hadits

class OpenDbSuccess14Callback() : SQLiteCallback() {
    override fun success() {
    }
}
