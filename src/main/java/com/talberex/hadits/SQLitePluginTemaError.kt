/*
 * Forwards an exception's message, or "null" when absent, to error.
 */
package com.talberex.hadits

internal fun SQLitePlugin.reportTemaError(cb: SQLiteCallback, e: Exception) {
    cb.error(e.message.toString())
}
