/*
 * Reports the exception's message to cb as an error; a null message becomes the text "null".
 */
package com.talberex.hadits

internal fun reportKitabError(cb: SQLiteCallback, e: Exception) {
    cb.error(e.message.toString())
}
