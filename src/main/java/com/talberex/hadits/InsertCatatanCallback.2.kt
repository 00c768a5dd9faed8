/*
 * Overrides success with an empty body, so the base success handling never runs.
 */
package com.talberex.hadits

class InsertCatatanCallback : CallbackContext() {
    override fun success() {
    }

}
