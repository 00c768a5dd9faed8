/*
 * Completion handler for a schema change; nothing happens on success.
 */
package com.talberex.hadits

class AlterTableCallback6 : SQLiteCallback() {
    override fun success() {
    }
}
