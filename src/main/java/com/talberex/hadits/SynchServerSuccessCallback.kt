/*
 * On success, clears all three mStatusSynch flags held on MainActivity.
 */
package com.talberex.hadits

class SynchServerSuccessCallback(private val activity: MainActivity): SQLiteCallback(){
    override fun success() {
        activity.mStatusSynchCatatan = false
        activity.mStatusSynchPenanda = false
        activity.mStatusSynchMarkah = false
    }
}
