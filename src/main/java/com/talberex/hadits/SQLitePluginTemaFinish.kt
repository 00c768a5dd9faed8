/*
 * Marks the current db transaction successful and ends it, then reports success.
 */
package com.talberex.hadits

internal fun SQLitePlugin.finishTema(cb: SQLiteCallback) {
    db!!.setTransactionSuccessful()
    db!!.endTransaction()
    cb.success()
}
