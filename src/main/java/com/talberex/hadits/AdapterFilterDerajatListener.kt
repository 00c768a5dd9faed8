/*
 * A one-method callback that carries the all-checked flag.
 */
package com.talberex.hadits

/**
 * Told after each tick in a filter list whether every row is now checked (FilterImamDerajatAdapter).
 */
interface AdapterFilterDerajatListener {
    fun onMethodCheckClick(checked: Boolean)
}
