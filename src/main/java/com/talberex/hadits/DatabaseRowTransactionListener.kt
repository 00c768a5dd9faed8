/*
 * A one-method callback. It also gets the transaction, so the listener can queue further
 * statements on it.
 */
package com.talberex.hadits

/**
 * Gets the rows of a statement queued on an SQLiteTransaction, on the main thread (see
 * SQLiteTransaction.executeSql with a listener).
 */
interface DatabaseRowTransactionListener {
    fun onQueryExecuted(tx: SQLiteTransaction, result: SQLiteResult)
}
