package com.talberex.hadits

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.io.Serializable

class FragmentKitab : Fragment() , Serializable, OnActionItemClickListener {


    private var  noHadits:Int = 0
    private  var  imam:String? = null
   private var mainActivity: MainActivity? = null
   var frameLayout: FrameLayout? = null
    internal var isShowing = false
    internal var popupWindow: SelectionPopupWindow? = null
    var email: String = ""

    private var textArab: SelectableTextView? = null
    private var textArabMuallaqot: SelectableTextView? = null
    private var textTerjemah: SelectableTextView? = null
    private var mFawaid: TextView? = null
    private var textTerjemahMuallaqot: SelectableTextView? = null

    private var localView:View? = null

    var doUndo = false

    /**
     * Called prior to the options menu being displayed. Sets the visibility of the menu items
     * and checks the current font and font size entries.
     *
     * @param menu the options menu
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // If a menu item is missing, the cast fails and the exception is caught. Items handled
        // before the failure keep their settings and later ones are skipped.
        try {

            val menuShare = menu.findItem(R.id.mn_bagikan) as MenuItem
            menuShare.isVisible = false

            val menuAppShare= menu.findItem(R.id.mn_bagiapps) as MenuItem
            menuAppShare.isVisible = true

            val menuFont=  menu.findItem(R.id.mn_font) as MenuItem
            menuFont.isVisible = false

            val menuLapor= menu.findItem(R.id.mn_laporkan) as MenuItem
            menuLapor.isVisible = true

            val miInfo =  menu.findItem(R.id.mn_info) as MenuItem
            miInfo.setVisible(true)

            val miFontSize=  menu.findItem(R.id.mn_fontsize) as MenuItem
            miFontSize.isVisible = false

            val miMenuFilter=  menu.findItem(R.id.action_filter) as MenuItem
            miMenuFilter.isVisible = false

          val miPilihForApp=  menu.findItem(R.id.mn_indexing) as MenuItem
            miPilihForApp.isVisible = false

            val cmi: Menu? = menuFont.subMenu
            // The font names map to submenu positions 0 to 4, so this order must match the submenu
            // layout. An unknown name leaves every item unchecked.
            if (mainActivity!!.fontName == "Scheherazade-R") {

                cmi?.getItem(0)?.setChecked(true)

            }
            else if (mainActivity!!.fontName == "LateefRegOT") {

                cmi?.getItem(1)?.setChecked(true)

            }
            else if (mainActivity!!.fontName == "DroidNaskh") {

                cmi?.getItem(2)?.setChecked(true)
            }
            else if (mainActivity!!.fontName == "UthmanTN1Ver10") {
                cmi?.getItem(3)?.setChecked(true)
            }
            else if (mainActivity!!.fontName == "UthmanicHafs1Ver09") {

                cmi?.getItem(4)?.setChecked(true)
            }


            val cmiSize: Menu? = miFontSize.subMenu
            // The size names map to positions 0 to 2 in the same way.
            if (mainActivity!!.fontSizeName == "Small") {

                cmiSize?.getItem(0)?.setChecked(true)
            }
            else if (mainActivity!!.fontSizeName == "Medium") {

                cmiSize?.getItem(1)?.setChecked(true)

            }
            else if (mainActivity!!.fontSizeName == "Large") {


                cmiSize?.getItem(2)?.setChecked(true)

            }

            val miMenuAudio=  menu.findItem(R.id.mAudio) as MenuItem

            miMenuAudio.setVisible(false)

            val miMenuReadMode= menu.findItem(R.id.mReading) as MenuItem

            miMenuReadMode.setVisible(false)
            // The read mode and matan check states are still synced from stored preferences even
            // though both items are hidden.
            miMenuReadMode.isChecked= mainActivity!!.userLocalData!!.getBooleanKeyValue("readMode")

            val menuMatan= menu.findItem(R.id.mnMatan) as MenuItem

            menuMatan.setVisible(false)
            menuMatan.isChecked= mainActivity!!.userLocalData!!.getBooleanKeyValue("onlyMatan")

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }



    var taskRunning = false


    fun updateFont(value: String, first: Int, second: Int) {



        //Update tampilan ketika preferences terjadi perubahan
        if (localView == null) {
            return
        }



         textArab!!.setTypeface(mainActivity!!.customFont)
         textArab!!.setTextSize(mainActivity!!.fontSize);
         // The muallaqot views can be null, so every use of them is guarded.
         if (textArabMuallaqot!=null)textArabMuallaqot!!.setTypeface(mainActivity!!.customFont)
         if (textArabMuallaqot!=null)textArabMuallaqot!!.setTextSize(mainActivity!!.fontSize)

        // The line spacing multiplier depends on the font: 0.8 for Scheherazade, 1.0 for
        // DroidNaskh and the two Uthmanic fonts, and 0.9 for any other font.
        if (mainActivity!!.fontName == "Scheherazade-R") {
                textArab!!.setLineSpacing(0f, 0.8f)
            if (textArabMuallaqot!=null) textArabMuallaqot!!.setLineSpacing(0f, 0.8f)
         } else if (mainActivity!!.fontName == "DroidNaskh" || mainActivity!!.fontName =="UthmanTN1Ver10" || mainActivity!!.fontName =="UthmanicHafs1Ver09") {
                 textArab!!.setLineSpacing(0f, 1.0f)
                if (textArabMuallaqot!=null) textArabMuallaqot!!.setLineSpacing(0f, 1.0f)

         }
         else {
                textArab!!.setLineSpacing(0f, 0.9f)
                if (textArabMuallaqot != null) textArabMuallaqot!!.setLineSpacing(0f, 0.9f)
        }

        textArab!!.invalidate()
        if (textArabMuallaqot!=null)textArabMuallaqot!!.invalidate()


        // Translation and fawaid text use the latin size, not the Arabic size.
        textTerjemah!!.setTextSize(mainActivity!!.latinFontSize)
        mFawaid!!.setTextSize(mainActivity!!.latinFontSize)
        if (textTerjemahMuallaqot!=null) textTerjemahMuallaqot!!.setTextSize(mainActivity!!.latinFontSize)


    }

    fun popupPilihanShare( textToShare:String ) {
        // The dialog has no title and a transparent background, so only the popup layout is
        // visible.
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_pilihan_share)
        dialog.setCanceledOnTouchOutside(true)

        dialog.window?.setBackgroundDrawable( ColorDrawable( Color.TRANSPARENT));

        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN ) //tidak tampil keyboard waktu popup dibuka
        // set dimments must be after setcontent view
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.show()



        // The buttons are looked up after setContentView, because before that they do not exist in
        // the dialog.
        val btnI: TextView = dialog.findViewById<View>(R.id.btnImage) as TextView
        val btnT: TextView = dialog.findViewById<View>(R.id.btnText) as TextView


        btnI.setOnClickListener {
            dialog.dismiss()
            popupShare(textToShare)
        }
        btnT.setOnClickListener {
            dialog.dismiss()
            Log.d(  "trackdemail","adagak $email")
            // A null imam is sent as an empty string. The hadith number is sent as text.
            insertCopyUser(textToShare, imam ?: "",noHadits.toString(), true)
        }




    }

    private fun showSelectionCursors2(x: Int, y: Int) {
        var offset = textTerjemah!!.getPreciseOffset(x, y)
        // A touch past the last character gives an offset equal to the length. Stepping back one
        // lands on the last character, so the scans below can index the text.
        if (offset >= textTerjemah!!.length()) offset--

        if (offset > -1) {
            val text: CharSequence = textTerjemah!!.text
            //seek word back
            var front = true
            var startpos = offset
            // Scans back to the word start. On a space, start moves one past it. It also stops at
            // index 0. Example: in "ab cd" a touch at offset 4 reads 'd', then 'c', then ' ' at 2,
            // so the start is 3.
            while (front) {
                if (text[startpos] == ' ') {
                    startpos++
                    front = false
                } else {
                    startpos--
                }
                if (startpos <= 0) front = false
            }
            //seek word forward
            front = true
            // Scans forward until a space or the end. The offset ends on the space after the word,
            // or equals the text length when the word is last. For "ab cd" from 4 it becomes 5.
            while (front) {
                if (text[offset] == ' ') {
                    front = false
                } else {
                    offset++
                }
                if (offset >= text.length) front = false
            }
            // Pulls an end-of-text offset back to the last valid index. For "ab cd", 5 becomes 4.
            if (offset >= textTerjemah!!.text.length) offset = textTerjemah!!.text.length - 1

            // The old popup is hidden first so it is not left at a stale position when the new one
            // opens.
            popupWindow!!.hide()

            // The backward scan can stop with start at 0, so anything at or below 0 is passed as
            // 0.
            textTerjemah!!.showSelectionControls(if (startpos <= 0) 0 else startpos, offset)

            val popupPositions = textTerjemah!!.pointerPosition
            // The popup is placed from the pointer position that showSelectionControls has just
            // updated, so this must come after that call.
            popupWindow!!.showPopup(frameLayout, popupPositions[0], popupPositions[1], textTerjemah)
            isShowing = true
            val btnDel = popupWindow!!.popUpView.findViewById<View>(R.id.btnDel) as ImageView
            // The delete button is hidden in the popup for this kind of selection.
            btnDel.visibility = View.GONE

        }
    }

    /**
     * Same word selection as showSelectionCursors2, but for the muallaqot translation view. The
     * two copies must be changed together.
     */
    private fun showSelectionCursors2Muallaqot(x: Int, y: Int) {
        var offset = textTerjemahMuallaqot!!.getPreciseOffset(x, y)
        if (offset >= textTerjemahMuallaqot!!.length()) offset--

        if (offset > -1) {
            val text: CharSequence = textTerjemahMuallaqot!!.text
            //seek word back
            var front = true
            var startpos = offset
            while (front) {
                if (text[startpos] == ' ') {
                    startpos++
                    front = false
                } else {
                    startpos--
                }
                if (startpos <= 0) front = false
            }
            //seek word forward
            front = true
            while (front) {
                if (text[offset] == ' ') {
                    front = false
                } else {
                    offset++
                }
                if (offset >= text.length) front = false
            }
            if (offset >= textTerjemahMuallaqot!!.text.length) offset = textTerjemahMuallaqot!!.text.length - 1

            popupWindow!!.hide()

            textTerjemahMuallaqot!!.showSelectionControls(if (startpos <= 0) 0 else startpos, offset)

            val popupPositions = textTerjemahMuallaqot!!.pointerPosition
            popupWindow!!.showPopup(frameLayout, popupPositions[0], popupPositions[1], textTerjemahMuallaqot)
            isShowing = true
            val btnDel = popupWindow!!.popUpView.findViewById<View>(R.id.btnDel) as ImageView
            btnDel.visibility = View.GONE

        }
    }

}
