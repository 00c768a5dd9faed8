package com.talberex.hadits

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONArray

class FragmentMain : Fragment() {

    lateinit var adapterPagerArbain: AdapterPagerArbain
    lateinit var imgBack: ImageView
    lateinit var imgNext: ImageView
    lateinit var mBack: LinearLayout
    private var mBottomDialogArbain: BottomSheetDialog? = null
    private var mContainer: LinearLayout? = null
    lateinit var mContainerArbain: ConstraintLayout
    lateinit var mNavigation: LinearLayout
    lateinit var mNext: LinearLayout

    var mainActivity: MainActivity? = null

    lateinit var viewPager2: ViewPager2

    private var email=""

    fun popupArbain(listArbainHadits:JSONArray, title:String, i: Int){
        try {
            mainActivity!!.logger("v_bottom_sheet_hadits_arbain", "view");

            val inflater = mainActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val inflatedView =
                inflater.inflate(R.layout.popuparbain2, mainActivity!!.scrollView, false)

            mBottomDialogArbain =
                BottomSheetDialog(mainActivity!!, R.style.AppBottomSheetDialogTheme).apply {
                    setContentView(inflatedView)
                }
            mBottomDialogArbain?.show()

            val bottomSheet =
                mBottomDialogArbain?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            bottomSheet.background = null
            // The sheet opens at the fragment view's measured height. If the fragment has no view,
            // this throws and the outer catch ends the popup setup after the dialog is already
            // shown.
            mBottomDialogArbain?.behavior?.peekHeight = view!!.measuredHeight

            val hListPopup: RecyclerView = inflatedView.findViewById(R.id.pager)
            val lHeader: TextView = inflatedView.findViewById(R.id.lHeader)
            val lHeaderNo: TextView = inflatedView.findViewById(R.id.lHeaderNo)
            val lNoItem: TextView = inflatedView.findViewById(R.id.lNoItem)
            val mOpen: LinearLayout = inflatedView.findViewById(R.id.mOpen)
            val mShare: LinearLayout = inflatedView.findViewById(R.id.mShare)
            val mShareWa: LinearLayout = inflatedView.findViewById(R.id.mShareWa)
            mNext = inflatedView.findViewById(R.id.mNext)
            mBack = inflatedView.findViewById(R.id.mBack)
            imgBack = inflatedView.findViewById(R.id.imgBack)
            imgNext = inflatedView.findViewById(R.id.imgNext)
            mNavigation=inflatedView.findViewById(R.id.mNavigation)
            viewPager2=inflatedView.findViewById<ViewPager2>(R.id.pager2)
            mContainerArbain=inflatedView.findViewById<ConstraintLayout>(R.id.mContainer)

            lHeader.text = title

            if (mainActivity!!.currentLocale=="en"){
                // English ordinal suffix
                var sN="st"
                // Gives 1st, 11th, 21st; the checks below give 2nd, 12th, 22nd and 3rd, 13th,
                // 23rd, with every other number ending in "th".
                if (i==1 || i % 10 == 1){
                    sN="st"
                    if (i==11){
                        sN="th"
                    }
                }else if (i % 10 == 2 && i != 12){
                    sN="nd"
                }else if (i % 10 == 3 && i != 13){
                    sN="rd"
                }else{
                    sN="th"
                }
                lHeaderNo.text=i.toString()+sN+" "+getString(R.string.hadits)
            }else {
                lHeaderNo.text = "HADITS KE-" + i.toString()
            }

            var currentPosition=0

            // This list stays hidden and viewPager2 is the visible pager. The list still gets its
            // adapter, snap helper and decoration.
            hListPopup.visibility = View.GONE

            hListPopup.layoutManager =
                LinearLayoutManager(mainActivity!!, LinearLayoutManager.HORIZONTAL, false)
            hListPopup.adapter = PopupArbainAdapter(listArbainHadits, mainActivity!!,mBottomDialogArbain!!)

            adapterPagerArbain = AdapterPagerArbain(this, listArbainHadits, mainActivity!!)
            viewPager2.adapter = adapterPagerArbain

            // These start from item 0 so mOpen works before any page change. An empty array makes
            // optJSONObject(0) null, which throws here and is caught below.
            var imam=listArbainHadits.optJSONObject(0).optString("imam")
            var noHadits=listArbainHadits.optJSONObject(0).optInt("no_hadits")
            var url="https://app.example/"+imam+"/"+noHadits
            viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    // This is stored at once, unlike the delayed fields below, so next, back and
                    // share act on the new page straight away.
                    currentPosition = position
                    // The selected page's values are applied 100 ms after selection, so until then
                    // imam, noHadits, url and the counter still hold the previous page's values.
                    Handler(Looper.getMainLooper()).postDelayed({
                        imam=listArbainHadits.optJSONObject(position).optString("imam")
                        noHadits=listArbainHadits.optJSONObject(position).optInt("no_hadits")
                        url="https://app.example/"+imam+"/"+noHadits
                        lNoItem.text =
                            (position + 1).toString() + "/" + listArbainHadits.length()
                    }, 100)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })

            // With a single hadith there is nowhere to page to, so the next/back bar is hidden.
            if (listArbainHadits.length()==1){
                mNavigation.visibility=View.GONE
            }

            mNext.setOnClickListener {
                // The last index is length - 1, so next does nothing on the final page and back
                // does nothing on page 0.
                if (currentPosition!=listArbainHadits.length()-1) {
                    viewPager2.setCurrentItem(currentPosition + 1, true)
                }
            }
            mBack.setOnClickListener {
                if (currentPosition>0) {
                    viewPager2.setCurrentItem(currentPosition - 1, true)
                }
            }

            hListPopup.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    val layoutManager = hListPopup.layoutManager as LinearLayoutManager?
                    val visibleItemIndex = layoutManager!!.findFirstVisibleItemPosition()
                    lNoItem.text = (visibleItemIndex + 1).toString() + "/" + listArbainHadits.length()
                }
            })


            lNoItem.text = (currentPosition + 1).toString() + "/" + listArbainHadits.length()

            mOpen.setOnClickListener {
                // These two sources have no kitab page, so a dialog is shown instead of
                // navigating, and the sheet stays open.
                if (imam=="Ad-Daruquthni" || imam=="Al Hujjah"){
                    try {
                        val builder = AlertDialog.Builder(mainActivity!!)
                        builder.setMessage("Kitab tidak tersedia di Ensiklopedi Hadits 9 Imam")
                            .setTitle(imam.toString())
                        builder.setPositiveButton("Ok", null)
                        val dialog = builder.create()
                        dialog.show()
                    }catch (e:Exception){e.printStackTrace()}
                    return@setOnClickListener
                }
                // The open source, imam and hadith number are all set before setActivePage, so the
                // kitab page can read them. The sheet is dismissed last.
                mainActivity!!.setOpenFrom("arba\'in")
                mainActivity!!.setImam(imam)
                mainActivity!!.noHadits = noHadits
                mainActivity!!.setActivePage("kitab")
                mBottomDialogArbain!!.dismiss()
            }

            mShare.setOnClickListener {
                // The item at currentPosition is shared as it is when tapped, not the delayed
                // fields.
                popupShare(title,listArbainHadits.optJSONObject(currentPosition),false)
            }

            mShareWa.setOnClickListener {
                popupShare(title,listArbainHadits.optJSONObject(currentPosition),true)
            }

            val snapHelper: SnapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(hListPopup)

            // Items take 70% of the screen width alone and 80% when there are several. For
            // example, on a 1080 px screen that is 756 px or 864 px.
            var scalePercent = 0.7f
            if (listArbainHadits.length()>1){
                scalePercent =0.8f
            }
            hListPopup.addItemDecoration(PagerSnapDecorator(mainActivity!!.applicationContext,(mainActivity!!.getResources().getDisplayMetrics().widthPixels*scalePercent).toInt(),0.01f,mainActivity!!))


        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Shares a bitmap of mShareScreenshot with imgMessage as text to WhatsApp, then records the
     * share through mainActivity.
     */
    private fun shareWa(txtImg: String, imgMessage: String, image: String, title:String, mShareScreenshot:LinearLayout) {
        try{
            val bmpUri = getLocalBitmapViewUri(mShareScreenshot)
            // A null Uri means the screenshot bitmap could not be made, so nothing is sent and an
            // error message is shown instead.
            if (bmpUri!=null) {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri)
                shareIntent.putExtra(Intent.EXTRA_TEXT, imgMessage)
                shareIntent.type = "image/*"

                // Limiting the intent to WhatsApp means resolveActivity below returns null when it
                // is not installed, which leads to the toast instead of the chooser.
                shareIntent.setPackage("com.whatsapp");

                val chooser = Intent.createChooser(shareIntent, "Share Image")

                // Activities are queried for the chooser intent, and each package found is granted
                // read and write access to bmpUri.
                val resInfoList: List<ResolveInfo> = requireContext().packageManager.queryIntentActivities(
                    chooser,
                    PackageManager.MATCH_DEFAULT_ONLY
                )

                // let every matching app read the shared image
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    requireContext().grantUriPermission(
                        packageName,
                        bmpUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
                if (shareIntent.resolveActivity(requireContext().packageManager) != null) {
                    // The share is recorded before the chooser opens. It is recorded even if the
                    // user then cancels.
                    mainActivity!!.runOnUiThread {
                        mainActivity!!.insertShare(image,title.toString(),email,"arbain",
                            imgMessage,"com.whatsapp",txtImg)
                    }
                    // Request code 105 identifies this share when the result comes back to the
                    // fragment.
                    startActivityForResult(chooser, 105)
                }else{
                    Toast.makeText(requireContext(),"Silahkan install whatsapp terlebih dahulu",Toast.LENGTH_SHORT).show()
                }

            }else{
                mainActivity!!.showMessage(getString(R.string.app_name_v2),getString(R.string.failed_share)+" Create Bitmap Failed")
            }
        }catch (e:Exception){
            e.printStackTrace()
            // Any failure, including a missing context from requireContext, ends in this message
            // with the exception text added.
            mainActivity!!.showMessage(getString(R.string.app_name_v2),getString(R.string.failed_share)+" - "+e.message)
        }
    }

}
