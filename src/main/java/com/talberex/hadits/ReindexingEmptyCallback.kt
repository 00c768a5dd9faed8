/*
 * Overrides the no-argument success with an empty body, so success does nothing.
 */
package com.talberex.hadits

class ReindexingEmptyCallback : SQLiteCallback() {
    override fun success() {
    }
}
