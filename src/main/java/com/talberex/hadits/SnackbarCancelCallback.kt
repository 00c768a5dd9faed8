package com.talberex.hadits

class SnackbarCancelCallback : CallbackContext() {
    /**
     * Empty on purpose, so cancelling has no effect.
     */
    override fun success() {
        // Lakukan tidak ada apa-apa saat dibatalkan
    }
}
