package com.talberex.hadits

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask

@SuppressLint("ValidFragment")
class FragmentKitab : Fragment,Serializable,OnActionItemClickListener {

    var popupWindow: SelectionPopupWindow? = null
    private var textArab: SelectableTextView? = null
    private var textArabMuallaqot: SelectableTextView? = null
    var selectableTextView: SelectableTextView? = null
    private var textTerjemah: SelectableTextView? = null
    private var textTerjemahMuallaqot: SelectableTextView? = null

    private var noHadits: Int = 0
    var isShowing: Boolean = false
    private var imam: String? = null
    private var localView: View? = null
    lateinit var frameLayout: FrameLayout
    lateinit var frKitab: FrameLayout

    private var timer: Timer? = null
    private var timerSnack: Timer? = null
    private var taskSnack: TimerTask? = null
    var taskRunning: Boolean = false
    var imgCatatan: ImageView? = null

    private var popupCatatan: PopupWindow? = null

    var email:String = "";
    var mainActivity: MainActivity? = null

    fun showSnackbar(text: String?, imam: String?, noHadits: Int) {
        val message = text;
        val snackbarAction = View.OnClickListener {
            // Cancelling the task below runs its cancel() override, which restores the note;
            // timerSnack is dropped so the next delete gets a new Timer.
            doUndo = true;
            if(timerSnack!=null){
                if(imgCatatan!=null)
                    imgCatatan?.setImageResource(R.drawable.ic_catatan_active)
                timerSnack!!.cancel()
                timerSnack!!.purge()
                timerSnack = null;
                taskSnack!!.cancel()
                taskRunning = false
            }
        }

        val snackbar =
            mainActivity!!.findViewById<CoordinatorLayout>(R.id.coordinatorLayout).let { Snackbar.make(it, message!!, Snackbar.LENGTH_LONG) }
        snackbar.setAction("Batalkan", snackbarAction).setActionTextColor(android.graphics.Color.WHITE)
        val snackbarView = snackbar.view
        val textView = snackbarView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        textView.setTextColor(android.graphics.Color.WHITE)
        snackbarView.setBackgroundColor(android.graphics.Color.RED)
        snackbar.setCallback(SnackbarCallback())
        // While a delete is pending, a second snackbar reuses the running task instead of
        // scheduling another, so only the first note's imam and noHadits are deleted when it
        // fires.
        if(!taskRunning) {
            // Deletes the note permanently unless the user undoes it within 5 seconds
            taskSnack = object : TimerTask() {
                override fun run() {
                    Log.d(TAG, "Del Permanent")
                    mainActivity!!.runOnUiThread{
                        mainActivity!!.delPermanenCatatan(imam,noHadits,false, DelPermanenCatatanCallback())

                        // This cancels the field timer, not timerSnack, and timer is never
                        // assigned in this class, so the double-bang throws here unless something
                        // else sets it; the lines after it then do not run.
                        timer!!.cancel()
                        timer!!.purge()
                        timer=null
                        taskRunning = false
                    }
                    // This runs on the timer thread right after posting, so it can clear doUndo
                    // before the posted block on the UI thread has run.
                    doUndo = false;
                }

                // Cancelling the task is the undo path: besides stopping the scheduled run it
                // restores the note, so any caller of cancel() triggers undoDelCatatan.
                override fun cancel(): Boolean {
                    Log.d(TAG, "Cancel Del Permanent")
                    mainActivity!!.runOnUiThread{
                        mainActivity!!.undoDelCatatan(imam,noHadits, UndoDelCatatanCallback())

                    }
                    return super.cancel()
                }
            }
            // The undo listener nulls timerSnack after cancelling it, since a cancelled Timer
            // cannot schedule again; a fresh one is created here in that case.
            if(timerSnack==null)
                timerSnack = Timer()
            taskRunning = true
            timerSnack!!.schedule(taskSnack, 5000)
        }
        snackbar.show()
    }

    var doUndo:Boolean = false;

    private fun showSelectionCursors(x: Int, y: Int) {

        val start = textArab!!.getPreciseOffset(x, y)
        Log.d("trackdshosel","start $start x $x y $y panjang ${textArab!!.length()}")
        // An offset at or past the end is stepped back one so text[startSelect] stays in range; an
        // empty text gives -1 and skips the selection.
        var startSelect = if(start>=textArab!!.length()) start-1 else start

        if(startSelect>-1) {
            // Expand the selection to the word around the touched offset
            var newStart = startSelect
            val text = textArab!!.text
            var finish = true;
            while(finish) {
                if(text[newStart]==' ') {
                    newStart++
                    finish = false
                }
                else
                    newStart--
                if (newStart <= 0)
                    // Stopping at 0 keeps newStart from going negative, but a word at the very
                    // start ends on 0 without checking whether text[0] is a space.
                    finish = false
            }

            var end = startSelect
            finish = true;
            while(finish) {
                if(text[end]==' ')
                    finish = false
                else
                    end++
                if (end >= text.length)
                    finish = false
            }

            // end is capped at the last index, so a word ending the text loses its final character
            // from the selection.
            startSelect = if(end >= textArab!!.text.length) textArab!!.text.length-1 else end
            popupWindow!!.hide()
            // Clamp kept even though the left scan stops at 0, so showSelectionControls never gets
            // a negative start.
            val startPopop = if (newStart > 0) newStart else 0;
            textArab!!.showSelectionControls(startPopop, startSelect)
            val pointerPosition = textArab!!.pointerPosition
            popupWindow!!.showPopup(frameLayout,pointerPosition[0], pointerPosition[1], textArab)
            isShowing = true
            // The delete button is hidden for a fresh selection; it belongs to existing marks
            // only.
            val btnDel = popupWindow!!.getPopUpView().findViewById<ImageView>(R.id.btnDel)
            btnDel.visibility = View.GONE;
        }
    }

    private fun showSelectionCursorsMuallaqot(x: Int, y: Int) {

        val start = textArabMuallaqot!!.getPreciseOffset(x, y)
        var startSelect = if(start>=textArabMuallaqot!!.length()) start-1 else start

        if(startSelect>-1) {
            // Same word-expansion as showSelectionCursors, applied to the second Arabic view.
            var newStart = startSelect
            val text = textArabMuallaqot!!.text
            var finish = true;
            while(finish) {
                if(text[newStart]==' ') {
                    newStart++
                    finish = false
                }
                else
                    newStart--
                if (newStart <= 0)
                    finish = false
            }

            var end = startSelect
            finish = true;
            while(finish) {
                if(text[end]==' ')
                    finish = false
                else
                    end++
                if (end >= text.length)
                    finish = false
            }

            startSelect = if(end >= textArabMuallaqot!!.text.length) textArabMuallaqot!!.text.length-1 else end
            popupWindow!!.hide()
            val startPopop = if (newStart > 0) newStart else 0;
            textArabMuallaqot?.showSelectionControls(startPopop, startSelect)
            val pointerPosition = textArabMuallaqot!!.pointerPosition
            popupWindow!!.showPopup(frameLayout,pointerPosition[0], pointerPosition[1], textArabMuallaqot)
            isShowing = true
            val btnDel = popupWindow!!.getPopUpView().findViewById<ImageView>(R.id.btnDel)
            btnDel.visibility = View.GONE;
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The popup is hidden before its reference is dropped so it does not stay attached to a
        // destroyed view.
        popupWindow?.hide()
        localView = null;
        popupWindow = null;
        textArab = null;
        textArabMuallaqot = null;
        textTerjemah = null;
        textTerjemahMuallaqot = null;
        popupCatatan = null;
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The fragment assumes its host is MainActivity; any other host makes the double-bang
        // below throw.
        mainActivity = activity as MainActivity?

        mainActivity!!.showBottomNavigation()
    }

    override fun onPause() {
        super.onPause()
        // Views may already be null after onDestroyView, so the resulting exception is caught and
        // logged instead of crashing.
        try {
            popupWindow!!.hide()

            textArab!!.hideCursor()
            textArabMuallaqot?.hideCursor()
            textTerjemah!!.hideCursor()
            textTerjemahMuallaqot?.hideCursor()
            Log.d(TAG, "FragmentKitab Pause $noHadits")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onResume() {
        super.onResume()

        try {
            mainActivity!!.hideBottomNavigation()
            // Only the visible page refreshes cursors and show/hide state; others just log.
            if(this.isVisible) {
                popupWindow!!.hide()
                textArab!!.hideCursor()
                textArabMuallaqot?.hideCursor()
                textTerjemah!!.hideCursor()
                textTerjemahMuallaqot?.hideCursor()
                Log.d(TAG, "FragmentKitab Resume $noHadits")
                if (localView != null) {
                    setTvTextArab(localView!!.findViewById(R.id.tvSembunyikanArab))
                    setTvTerjemah(localView!!.findViewById(R.id.tvSembunyikanTerjemah))

                    // Stored visibility preferences are reapplied on each resume so changes made
                    // elsewhere show here.
                    if (!mainActivity!!.userLocalData!!.getVisibilityTextArab()) {
                        textArabVisibility(false);
                    } else {
                        textArabVisibility(true);
                    }
                    if (!mainActivity!!.userLocalData!!.getVisibilityTextTerjemah()) {
                        textTerjemahVisibility(false);
                    } else {
                        textTerjemahVisibility(true);
                    }
                }
            } else {
                Log.d(TAG, "FragmentKitab Resume but Not Visible $noHadits")

            }
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }


    override fun onActionItemClick(item: MenuItem) {
        if(item.itemId == R.id.mn_copy) {
            Log.d("trackdemail","adagak $email")
            val start = selectableTextView!!.cursorSelection!!.start

            val end = selectableTextView!!.cursorSelection!!.end

            // Negative offsets, meaning no cursor, clamp to 0, and a backwards selection is
            // swapped so subSequence gets start <= end.
            val startCol = if(start<0) 0 else start
            val endCol = if(end<0) 0 else end
            val selectText = if (startCol > endCol) selectableTextView!!.text.subSequence(endCol, startCol) else selectableTextView!!.text.subSequence(startCol, endCol)
            insertCopyUser(selectText.toString(), imam ?: "" ,noHadits.toString(),false)

        }
        else if(item.itemId == R.id.mn_penanda) {
            try {

                val text = selectableTextView!!.text
                // The span copy is taken before the async addPenanda call, so the success runnable
                // works on the text as it was when marked.
                val spannable: Spannable = SpannableString(text)
                val startSelect = selectableTextView!!.selectionStart
                val endSelect = selectableTextView!!.selectionEnd

                popupWindow!!.hide()
                val selectText = selectableTextView!!.text.subSequence(startSelect, endSelect)
                // "1" marks a bookmark from textArab, "0" from any other view, including the
                // second Arabic view.
                val arab:String = if(selectableTextView == textArab) "1" else "0"
                localView!!.findViewById<FrameLayout>(R.id.frKitab).rootView.invalidate()
                mainActivity!!.addPenanda(imam,noHadits,selectText.toString(), startSelect,endSelect,0,arab,object:CallbackContext(){
                    override fun success() {

                        // The callback may arrive off the UI thread, so the span update is posted
                        // back to it.
                        mainActivity!!.runOnUiThread(ClickSuccessRunnable(this@FragmentKitab,startSelect,endSelect,spannable))
                    }
                })

            } catch (e:Exception) {
                e.printStackTrace()
            }
        } else if (item.itemId == R.id.mn_catatan) {

            popupCatatan()

            mainActivity!!.gaLogEvent("Catatan",imam,noHadits.toString(),"","")
        } else if (item.itemId == R.id.mn_share) {
            try {
                val text = selectableTextView!!.getText()
                val startSelect = selectableTextView!!.selectionStart
                val endSelect = selectableTextView!!.selectionEnd

                val selectText = text.subSequence(startSelect, endSelect)
                Log.d("trackdinishare", "popup")
                popupPilihanShare(selectText.toString())
                mainActivity!!.gaLogEvent("Share",imam,noHadits.toString(),"","")
            } catch (e:Exception) {
                e.printStackTrace()
            }

        }
    }

    companion object {
        /**
         * Must be assigned before any logging here, or the lateinit read throws.
         */
        lateinit var TAG : String;
    }
}
