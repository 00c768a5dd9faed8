/*
 * Overrides success with an empty body, so the base success handling is skipped.
 */
package com.talberex.hadits

class InsertViewCallback()  :CallbackContext(){
    override fun success() {}

}
