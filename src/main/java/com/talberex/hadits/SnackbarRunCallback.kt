/*
 * CallbackContext whose success override does nothing when invoked.
 */
package com.talberex.hadits

class SnackbarRunCallback : CallbackContext() {
    override fun success() {
    }
}
