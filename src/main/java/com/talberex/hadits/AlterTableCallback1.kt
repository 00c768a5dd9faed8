/*
 * Completion handler for a schema change; its success step does nothing.
 */
package com.talberex.hadits

class AlterTableCallback1 : SQLiteCallback() {
    override fun success() {
    }
}
