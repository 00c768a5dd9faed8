/*
 * Provides a touch method with an empty body, so calling it does nothing.
 */
package com.talberex.hadits

internal object ApiModelOutline1 {
    fun touch() {}
}
