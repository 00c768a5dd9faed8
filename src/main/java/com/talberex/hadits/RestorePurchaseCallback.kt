/*
 * After the restore step succeeds, it checks isPro first. A pro user gets a toast and an activity
 * restart on the UI thread. Otherwise getInAppPurchase is asked, and its integer result chooses
 * between the same toast with a restart and an alert naming the logged user.
 */
package com.talberex.hadits

class RestorePurchaseCallback(private val myActivity: MainActivity) : SQLiteCallback() {

    override fun success() {
        super.success()
        if(myActivity.isPro()){
            myActivity.runOnUiThread {
                myActivity.showToast(myActivity.getString(R.string.toast_restore))
                myActivity.restartAcitivty(true)
            }
        }else{
            myActivity.getInAppPurchase(object: CallbackContext() {
                override fun success(data: Int) {
                    if(data==1){
                        myActivity.showToast(myActivity.getString(R.string.toast_restore))
                        // The restart flag is true only when the active navigation fragment is
                        // FragmentAccount.
                        myActivity.restartAcitivty(myActivity.activeFragmentFromNavigation is FragmentAccount)
                    }else{
                        myActivity.showAlert(
                            myActivity.getString(R.string.menu_info),
                            myActivity.getString(R.string.restore_failed, myActivity.userLocalData!!.loggedUser.username)
                        )
                    }
                }
            })
        }
    }

    override fun error(message: String) {
        super.error(message)

    }
}
