/*
 * Completion handler for a schema change with an empty success step.
 */
package com.talberex.hadits

class AlterTableCallback5 : SQLiteCallback() {
    override fun success() {
    }
}
