/*
 * Extension functions, properties, type aliases and top-level variables that let FragmentKitab
 * code reach members and classes under other names. Most entries pass one-to-one to a member, or
 * wrap the fragment in a listener or runnable class. A few hold logic of their own: stopping the
 * shared player, the header step of the preview, the bracket loop over the sanad, and a listener
 * form of executeSql that hands rows to the main thread. The top-level variables are process-wide
 * and shared by every page, not kept per fragment.
 */
package com.talberex.hadits

import android.app.Dialog
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

// The names FragmentKitab and its helpers call, joined to the members and classes that do the
// work. FragmentKitab was merged from pieces written against these names.

/** Java-style accessor forms of FragmentKitab's properties, as the merged pieces call them. */
fun FragmentKitab.getMainActivity(): MainActivity? = mainActivity

fun FragmentKitab.getNoHadits(): Int = noHadits

fun FragmentKitab.getMNamaBab(): String = mNamaBab

fun FragmentKitab.getSqLiteTransaction(): SQLiteTransaction = sqLiteTransaction

fun FragmentKitab.setTvTextArab(view: TextView) {
    tvTextArab = view
}

fun FragmentKitab.setTvTerjemah(view: TextView) {
    tvTerjemah = view
}

/** Whether the current selection is in the muallaq texts. */
var FragmentKitab.isSelectMuallaqot: Boolean
    get() = selectMuallaqot
    set(value) = setSelectMuallaqot(value)

/** Whether the hadith on the page is bookmarked. */
var FragmentKitab.markah: Boolean
    get() = isMarkah
    set(value) = setMarkah(value)

/**
 * The two-argument and named forms of beautifyTextTerjemah: isArab is its second parameter (the
 * "Narrated"/"Dari" choice), isMuallaq its third, false for the main translation.
 */
fun FragmentKitab.beautifyTextTerjemah(ctn: String, isArab: Boolean, isMuallaq: Boolean = false): Spanned =
    beautifyTextTerjemah(ctn, isArab, isMuallaq)

fun SelectionPopupWindow.getPopUpView(): View = popUpView

fun SelectableTextView.getCursorSelection(): SelectionInfo = cursorSelection

fun SelectionInfo.setStart(start: Int) {
    this.start = start
}

fun SelectionInfo.setEnd(end: Int) {
    this.end = end
}

/** Where the selection's start handle points, for placing the selection popup. */
val SelectableTextView.pointerPosition: IntArray
    get() = getPointerPosition()

/** Right-to-left text (the Arabic views); the selection handles are placed for it. */
var SelectableTextView.isRtl: Boolean
    get() = rtl
    set(value) {
        rtl = value
    }

// The selection popup's buttons and the dialogs' buttons, built from their listener classes.

fun FragmentKitab.shareClickListener(): View.OnClickListener = ShareClickListener(this)

fun FragmentKitab.catatanClickListener(): View.OnClickListener = CatatanClickListener(this)

fun FragmentKitab.copyClickListener(): View.OnClickListener = CopyClickListener(this)

fun FragmentKitab.highlightClickListener(): View.OnClickListener = HighlightClickListener(this)

/**
 * The delete listener gets the button it belongs to as well as the page.
 */
fun FragmentKitab.deleteClickListener(btnDel: ImageView): View.OnClickListener = DeleteClickListener(this, btnDel)

/**
 * The query result is handed on unchanged, null included, to the runnable with the page and hadith
 * number.
 */
fun noLaenSuccessTask(result: JSONObject?, kitab: FragmentKitab, noHdt: Int): Runnable = NoLaenRunnable(result, kitab, noHdt)

fun deleteNotesSuccessTask(kitab: FragmentKitab): Runnable = DeleteNotesRunnable(kitab)

fun popupCatatanCancelTask(dialog: Dialog): View.OnClickListener = CancelClickListener(dialog)

internal fun popupCatatanSaveTask(dialog: Dialog, fragment: FragmentKitab): View.OnClickListener =
    PopupCatatanSaveListener(dialog, fragment)

internal fun popupEditCatatanCancelTask(dialog: Dialog): View.OnClickListener = PopupEditCatatanCancelListener(dialog)

fun popupEditCatatanDeleteTask(dialog: Dialog, fragment: FragmentKitab): View.OnClickListener =
    PopupEditCatatanDeleteListener(dialog, fragment)

fun popupEditCatatanSaveTask(dialog: Dialog, fragment: FragmentKitab): View.OnClickListener =
    PopupEditCatatanSaveListener(dialog, fragment)

// Names the pieces use for classes that exist under another name.

/** The tappable span over a saved highlight. */
typealias PenandaSpan = PreviewHaditsTouchableSpan

/** Shows a new highlight once it is saved. */
typealias HighlightCallback = HighlightSuccessCallback

/** Shows a highlight made from the text action menu once it is saved. */
typealias ClickSuccessRunnable = ActionItemHighlightRunnable

/** Shows the note icon when the hadith has a note. */
internal typealias PreviewHaditsNoteCallback = PreviewHaditsMarkahCountCallback

/** Shows the note icon and sends the note to the server once it is saved. */
typealias PopupCatatanSaveCallback = InsertCatatanCallback

/** The note-delete snackbar's callback. */
typealias SnackbarCallback = SnackbarDismissCallback

/** Lists the scholars' comments on a narrator in the narrator sheet. */
internal typealias KomentarImamCallback = PopupRawiCallback

/** Keeps the related hadiths for the related-hadith sheet. */
typealias PembandingUiUpdate = LoadHaditsPembandingRunnable

/** Shows the translation again after read mode is switched. */
internal typealias ReadModeUpdate = ShowPengaturanTampilanRunnable

/** Shows the translation again after matan-only is switched. */
typealias OnlyMatanUpdate = KitabTampilanUpdater

// Reader-wide state that FragmentKitab.OnCreateBackCallback clears when a hadith page is left, so
// the next page starts without it: two load flags, a pending-delete flag, the page, the popup's
// anchor view and the selected texts.

var VAR_MUAT0 = false

/**
 * Like VAR_MUAT0, a plain top-level flag. Nothing here resets it, so it keeps its value until
 * something clears it.
 */
var VAR_MUAT = false

var VAR_HAPUS = false

/**
 * A top-level reference outlives the fragment it points to, so that page stays reachable until
 * this is cleared.
 */
var mKitab: FragmentKitab? = null

var anchorView: View? = null

/**
 * Null until a page sets it, so readers must allow for null.
 */
var myArrList: ArrayList<String>? = null

/** The shared player, as a hadith page uses it for its recitation. */
var FragmentKitab.mMediaPlayer: MediaPlayer?
    get() = mainActivity?.mediaPlayer
    set(value) {
        // Without an activity the assignment is dropped, and the getter reads null.
        mainActivity?.mediaPlayer = value
    }

/**
 * Stops the recitation (the shared player) and releases the player; the caller then drops it. The
 * progress timer stops with it.
 */
fun FragmentKitab.stopAudio() {
    // With no activity or no player this returns early, and playingAudio is left as it was.
    val activity = mainActivity ?: return
    val player = activity.mediaPlayer ?: return
    try {
        // The progress timer is cancelled and the player stopped only while it plays. A paused or
        // prepared player goes straight to release.
        if (player.isPlaying) {
            activity.timerTask.cancel()
            player.stop()
        }
        player.release()
    } catch (e: IllegalStateException) {
        // An IllegalStateException from the player is only logged. playingAudio is still cleared
        // below.
        e.printStackTrace()
    }
    activity.playingAudio = ""
}

// The header step of FragmentKitab's older preview path (previewHadits()).

/**
 * "" loads the book and chapter names into the header; "repeat" loads the hadith into the page
 * again through the activity's preview chain.
 */
fun FragmentKitab.previewHadits(mode: String) {
    // Any mode other than "repeat" takes the header path, not only "". Without an activity,
    // "repeat" does nothing.
    if (mode == "repeat") {
        mainActivity?.previewHadits(this, imam, noHadits)
    } else {
        // Both loads run in one coroutine on the main thread, the chapter name after the book
        // name.
        CoroutineScope(Dispatchers.Main).launch {
            loadNamaKitab()
            loadNamaBab()
        }
    }
}

/** The short name of a grading source (the text before its first comma), "" when unknown. */
fun FragmentKitab.abbGrade(idSumber: String): String =
    mainActivity?.dataSumber?.getOrNull(idSumber.toIntOrNull() ?: -1) ?: ""

/** Records the narrators' positions in a translation's bracketed chain, as cariSanad does. */
fun FragmentKitab.cekSanad(text: String) {
    var content = text
    // Each pass lets cariSanad handle one bracketed part. "A [x] B [y]" takes two passes and then
    // no "[" is left. A "]" at index 0 alone does not continue the loop. The text produced is
    // dropped; only cariSanad's recording counts.
    while (content.indexOf("[") >= 0 && content.indexOf("]") > 0) {
        val next = cariSanad(content, false)
        // A bracket cariSanad cannot remove would otherwise loop for ever.
        if (next == content) break
        content = next
    }
}

/**
 * Queues a statement whose rows the listener gets on the main thread, as an SQLiteResult.
 */
fun SQLiteTransaction.executeSql(sql: String, params: JSONArray, listener: DatabaseRowTransactionListener) {
    // Kept in a local because inside the anonymous callback, this refers to the callback and not
    // to the transaction.
    val transaction = this
    executeSql(sql, params, object : SQLiteCallback() {
        override fun success(objects: JSONObject?) {
            // Posting to the main looper runs the listener after the current main-thread work,
            // even when success is already called on the main thread.
            Handler(Looper.getMainLooper()).post {
                // objects is nullable and reaches SQLiteResult unchanged.
                listener.onQueryExecuted(transaction, SQLiteResult(objects))
            }
        }
    })
}

// Property forms of UserLocalData's and DataBuku's accessors, as the reader calls them.

/** Copying and sharing ask the server first while this is set (the copy lock). */
var UserLocalData.isLock: Boolean
    get() = isLock()
    set(value) = setLock(value)

/** Playing a recitation asks the server first while this is set (the play lock). */
var UserLocalData.isPlayLock: Boolean
    get() = isPlayLock()
    set(value) = setPlayLock(value)

var UserLocalData.isFirstswitchOnReadMode: Boolean
    get() = isFirstswitchOnReadMode()
    set(value) = setFirstswitchOnReadMode(value)

var UserLocalData.visibilityTextArab: Boolean
    get() = getVisibilityTextArab()
    set(value) = setVisibilityTextArab(value)

var UserLocalData.visibilityTextTerjemah: Boolean
    get() = getVisibilityTextTerjemah()
    set(value) = setVisibilityTextTerjemah(value)

/**
 * Read-only: this form has no setter.
 */
val UserLocalData.purchaseProduct: String?
    get() = getPurchaseProduct()

fun UserLocalData.getUserLoggedIn(): Boolean = userLoggedIn

fun DataBuku.getJudul(): String? = judul

/** Whether the book has grades (derajat_<imam>): each of the nine books does, a collection does not. */
val DataBuku.isDerajat: Boolean
    get() = imam != null && imam != "pro" && MainActivity.haditsSetting.opt(imam) === this
