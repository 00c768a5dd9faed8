/*
 * Builds a LocaleList from the given locales and keeps their order.
 */
package com.talberex.hadits

import android.os.LocaleList
import java.util.Locale

internal object ApiModelOutline0 {
    fun create(vararg array: Locale?): LocaleList {
        return LocaleList(*array)
    }
}
