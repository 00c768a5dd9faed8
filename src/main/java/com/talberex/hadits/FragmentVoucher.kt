/*
 * Displays the user's stored voucher code and lets them share it through MainActivity's share
 * action. The code is read from UserLocalData when the view is built and again whenever the
 * fragment is shown or hidden. Each share raises a stored counter that caps sharing at 100 times.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment

class FragmentVoucher : Fragment() {
    companion object

    private var mainActivity: MainActivity? = null
    private var userLocalData : UserLocalData? = null
    private var mVoucher: String? = null
    private var mvVoucher: TextView? = null
    private var serverRequest: ServerRequest? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_voucher, container, false)
        userLocalData = UserLocalData(context)
        serverRequest = ServerRequest(context!!)
        mainActivity = (activity as MainActivity?)
        mvVoucher = view.findViewById(R.id.mVoucher)
        requestVoucher()

        view.findViewById<Button>(R.id.mbShare).setOnClickListener{

val freeShare = (userLocalData)!!.getIntKeyValue("freeShare");

                // Sharing works only while the stored count is below 100, and the count goes up
                // after each share, so the 100th share is the last one allowed.
                if (freeShare < 100){
                    mainActivity!!.socialShare(resources.getString(R.string.mShareVoucher)+" "+mVoucher+" "+resources.getString(R.string.mShareVoucher2)+"\n\n http://share.example/invite/?"+mVoucher+" ");
                    (userLocalData)!!.storeKeyValue("freeShare", freeShare + 1);
        }

        }

        return view
    }


    fun requestVoucher(){
        mVoucher = (userLocalData)!!.getStringKeyValue("voucher");

        // When the stored voucher is empty, the label keeps whatever text the layout gave it.
        if (mVoucher != ""){
            if (mVoucher!!.length  != 0)
            {
                mvVoucher!!.setText(mVoucher)
            }
        }
    }
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        requestVoucher()
    }
}
