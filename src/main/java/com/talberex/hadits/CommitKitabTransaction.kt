/*
 * Commits the open transaction on the shared database, ends it, then reports success to cb.
 */
package com.talberex.hadits

internal fun commitKitabTransaction(cb: SQLiteCallback) {
    SQLitePlugin.db!!.setTransactionSuccessful()
    SQLitePlugin.db!!.endTransaction()
    cb.success()
}
