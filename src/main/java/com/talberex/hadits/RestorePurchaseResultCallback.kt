/*
 * Handles the integer result of a purchase restore. A value of 1 shows a toast and restarts the
 * activity, passing whether FragmentAccount is active; any other value shows an alert with the
 * logged user's username.
 */
package com.talberex.hadits

class RestorePurchaseResultCallback(myActivity: MainActivity) : CallbackContext() {
 private val myActivity: MainActivity
    init {
        this.myActivity = myActivity
    }
    override fun success(data: Int) {
        if(data==1){
            myActivity.showToast(myActivity.getString(R.string.toast_restore))
            myActivity.restartAcitivty(myActivity.activeFragmentFromNavigation is FragmentAccount)
        }else{
            myActivity.showAlert(
                myActivity.getString(R.string.menu_info),
                myActivity.getString(R.string.restore_failed, myActivity.userLocalData!!.loggedUser.username)
            )
        }
    }
}
