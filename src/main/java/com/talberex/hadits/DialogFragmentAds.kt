/*
 * Shows a popup with one of three images picked at random and sends taps back to the host
 * activity. onCreate keeps the host as MainActivity, and onCreateView inflates the layout over a
 * transparent window background. onStart then sizes the window, picks the image index and wires
 * both listeners, so it relies on onCreate having set mainActivity first.
 */
package com.talberex.hadits

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import java.util.Random

/**
 * The dialog reads `from` from its arguments, so the value is still there when the fragment
 * manager builds the dialog again (after a rotation or a process restore).
 */
class DialogFragmentAds: DialogFragment() {

    /**
     * requireArguments throws when the fragment was built without newInstance; "" is used only
     * when the key is absent or holds null.
     */
    private val from: String get() = requireArguments().getString("from", "")

    private lateinit var mainActivity:MainActivity

    companion object{
        fun newInstance(from:String):DialogFragmentAds{
            return DialogFragmentAds().apply { arguments = Bundle().apply { putString("from", from) } }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,

        savedInstanceState: Bundle?
    ): View? {

        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return layoutInflater.inflate(R.layout.adsv2,container,false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the dialog is hosted by any other activity.
        mainActivity = activity as MainActivity
    }

    override fun onStart() {
        super.onStart()

        val displayMetrics = resources.displayMetrics
        val displayWidth = displayMetrics.widthPixels

        dialog!!.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT)

        //init
        val img1 = dialog!!.findViewById<ImageView>(R.id.img1)
        val close = dialog!!.findViewById<ImageView>(R.id.close)
        val adsContainer  = dialog!!.findViewById<RelativeLayout>(R.id.adsContainer)

        //getRandomNumber
        val randomNumberGenerator = Random()
        // nextInt(3) returns 0, 1 or 2, so listAds needs at least three entries or the index
        // lookup below fails.
        val randomNumber = randomNumberGenerator.nextInt(3)

        //hide cancel on touch
        dialog!!.setCanceledOnTouchOutside(false)

        //setImage by random number
        mainActivity.setAdsIndex(randomNumber)
        // The same index goes to setAdsIndex and selects the bitmap, so the activity's record
        // always matches the image shown.
        mainActivity.loadBitmap(mainActivity.listAds[randomNumber],img1)

        close.setOnClickListener {
            dialog!!.dismiss()
        }

        // Unlike close, this tap also reports `from` and two fixed strings to the activity after
        // dismissing.
        adsContainer.setOnClickListener {
            dialog!!.dismiss()
            mainActivity.setLastScreen(from)
            mainActivity.setButtonClick("iklan")
            mainActivity.setActivePage("propurchase")
        }

    }

}
