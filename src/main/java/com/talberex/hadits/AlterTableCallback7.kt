/*
 * Completion handler for a schema change whose success does nothing.
 */
package com.talberex.hadits

class AlterTableCallback7 : SQLiteCallback() {
    override fun success() {
    }

}
