/*
 * Keeps the user's bookmarks, highlights and notes in three local tables and passes each change on
 * to the server. Writes go to executeSQL as DataSQL statements, and each statement answers through
 * its own CallbackContext; server calls and fragment updates are moved onto the main thread with
 * runOnUiThread. Deleting takes two calls: markDeleted or markDeletedMulti sets tanda to 2, and
 * then either undoDeleted takes it back or a delPermanen function makes it final. A list load
 * picks its page from shownRows through annotatePage, while a search resets pageCari and fills its
 * tab in one pass.
 */
package com.talberex.hadits

import android.util.Log
import android.widget.LinearLayout

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

// The annotations' side of MainActivity: bookmarks (table markah), highlights (penanda) and notes
// (catatan_hadits) in the local database, the lists and searches of FragmentAnnotate's tabs, the
// server calls that follow each change for a signed-in user, and the last-read history.
//
// A row's tanda is 0 while it is live and 2 once it is deleted but the deletion is not final: the
// lists and the reader only show tanda = 0, the snackbar's undo sets it back to 0, and the
// permanent step removes the row (for a signed-in user once the server has it, through
// MarkahCallback / PenandaCallback / SendCatatanCallback / SendDel*Callback / DelPenandaCallback).
// flag_synch is 0 until the server has the row; synchData sends whatever is still 0.

/** Rows per page of a pro user's lists. */
private const val ANNOTATE_PAGE_SIZE = 20

/** The free version lists this many rows of each kind. */
private const val ANNOTATE_FREE_LIMIT = 5

/** The signed-in user's name on the server, or null when nobody is signed in. */
private fun MainActivity.annotateUser(): String? =
    if (userLocalData?.userLoggedIn == true) userLocalData!!.loggedUser.username else null

/**
 * Builds the search-server client on first use and keeps it in serversearchRequest, so
 * insertBookmark and insertCatatan share one instance; every later call returns the stored one.
 */
private fun MainActivity.annotateSearchServer(): ServerSearchRequest {
    if (serversearchRequest == null) serversearchRequest = ServerSearchRequest(this)
    return serversearchRequest!!
}

/** Passes a statement's outcome on to [cb] as success() or error(message). */
private fun annotateDone(cb: CallbackContext?): CallbackContext = object : CallbackContext() {
    // The statement's result JSON is dropped: callers of annotateDone only learn that the
    // statement succeeded, through the no-argument success().
    override fun success(value: JSONObject?) {
        cb?.success()
    }

    // With a null cb both outcomes do nothing, which is what undoDeleted gets when its caller
    // passes no callback.
    override fun error(value: String?) {
        cb?.error(value)
    }
}

/**
 * Runs one query in the background and hands its {rows} answer to [onRows] on the main thread;
 * a failed query hands on null.
 */
private fun MainActivity.annotateQuery(sql: String, params: JSONArray, onRows: (JSONObject?) -> Unit) {
    // The batch is given no callback of its own (executeSQL(null)), so the answer arrives only
    // through this statement's CallbackContext; both paths move to the main thread before onRows
    // can touch any view.
    executeSQL(null).execute(arrayOf(DataSQL(sql, params, object : CallbackContext() {
        override fun success(value: JSONObject?) {
            runOnUiThread { onRows(value) }
        }

        override fun error(value: String?) {
            // The error text is logged here because onRows only receives null and cannot tell a
            // failed query from a missing result.
            ErrorLog("Hadits", value)
            runOnUiThread { onRows(null) }
        }
    })))
}

/**
 * How many rows of data a list shows (the rows whose tag is their JSON; the login, empty and
 * upgrade rows have none): the next page starts there. The three tabs load at the same time, so
 * each list counts its own rows instead of sharing pageCari.
 */
private fun shownRows(list: LinearLayout): Int = (0 until list.childCount).count { list.getChildAt(it).tag is JSONObject }

/**
 * What a list load asks for, as [limit, offset]. A pro user's list that shows whole pages of 20
 * (it was scrolled to its end) gets the next page added at [offset]; any other load shows the list
 * again from its start (offset 0: opening, refreshing, or an undo that brings a row back) with as
 * many pages as it showed. A free user gets the first five only.
 */
private fun MainActivity.annotatePage(shown: Int): JSONArray = when {
    // A free user always gets limit 5 at offset 0, so each of their loads draws the same first
    // five rows again.
    !isPro -> JSONArray().put(ANNOTATE_FREE_LIMIT).put(0)
    // Worked cases: 40 rows shown gives [20, 40], which appends the third page. 25 rows shown
    // falls to the else case, with ceil(25 / 20) = 2 pages, so it gives [40, 0]. 0 rows shown
    // gives maxOf(1, 0) = 1 page, so it gives [20, 0]. An empty list is never treated as a full
    // page because of the shown > 0 test.
    shown > 0 && shown % ANNOTATE_PAGE_SIZE == 0 -> JSONArray().put(ANNOTATE_PAGE_SIZE).put(shown)
    else -> JSONArray().put(maxOf(1, (shown + ANNOTATE_PAGE_SIZE - 1) / ANNOTATE_PAGE_SIZE) * ANNOTATE_PAGE_SIZE).put(0)
}

/** The one-statement form of ExecuteSQL.execute that MarkahCallback, PenandaCallback and DelPenandaCallback use. */
fun MainActivity.ExecuteSQL.execute(statement: DataSQL) {
    // Wraps the single statement in a one-element array so it goes through the same batch call as
    // several statements.
    execute(arrayOf(statement))
}

/** Debug log. */
fun MainActivity.logs(msg: String) {
    Log.d("Hadits", msg)
}

// ---- deletions shared by the three tables ----

/** Marks the rows of one hadith as deleted (tanda = 2) and not yet on the server. */
private fun MainActivity.markDeleted(table: String, imam: String?, noHadits: Int, done: CallbackContext) {
    // Every row of the hadith is matched, so a hadith with several highlights has all of them
    // marked together. tgl is set to the deletion time, and flag_synch 0 makes synchData pick the
    // change up.
    executeSQL(null).execute(arrayOf(DataSQL(
        "update $table set tanda = 2, flag_synch = 0, tgl = ? where imam = ? and nohdt = ?",
        JSONArray().put(System.currentTimeMillis()).put(imam ?: "").put(noHadits), done)))
}

/** Marks every row of [rows] ({imam, NoHdt}) as deleted, then [cb] gets success(). */
private fun MainActivity.markDeletedMulti(table: String, rows: JSONArray, cb: SQLiteCallback) {
    // One timestamp serves the whole batch, so rows that are deleted together share the same tgl.
    val now = System.currentTimeMillis()
    val statements = ArrayList<DataSQL>()
    for (i in 0 until rows.length()) {
        // An entry of rows that is not a JSON object is skipped instead of failing the whole
        // batch.
        val row = rows.optJSONObject(i) ?: continue
        // These statements carry no callback of their own, so completion is reported only once,
        // through the cb given to executeSQL.
        statements.add(DataSQL(
            "update $table set tanda = 2, flag_synch = 0, tgl = ? where imam = ? and nohdt = ?",
            JSONArray().put(now).put(row.optString("imam")).put(row.optInt("NoHdt")), null))
    }
    executeSQL(cb).execute(statements.toTypedArray())
}

/**
 * Takes back deletions that are not final yet: those of one hadith, or with an empty imam (the
 * multi delete) every row still marked deleted.
 */
private fun MainActivity.undoDeleted(table: String, imam: String?, noHadits: Int, cb: CallbackContext?) {
    // The empty-imam branch is the undo after a multi delete. It brings back every tanda 2 row of
    // the table, not only the rows of the last batch.
    val statement = if (imam.isNullOrEmpty()) {
        DataSQL("update $table set tanda = 0 where tanda = 2", JSONArray(), annotateDone(cb))
    } else {
        // The tanda = 2 condition keeps an undo from touching anything but a pending deletion of
        // this hadith.
        DataSQL("update $table set tanda = 0 where imam = ? and nohdt = ? and tanda = 2",
            JSONArray().put(imam).put(noHadits), annotateDone(cb))
    }
    executeSQL(null).execute(arrayOf(statement))
}

/**
 * Makes the pending deletions of [table] final. A signed-in user's go to the server as
 * [method] ([user, rows]) and [serverCallback] removes the rows once it answers; without a user
 * they are removed at once.
 */
private fun MainActivity.finishDeletedMulti(table: String, method: String, cb: CallbackContext?, serverCallback: (JSONArray) -> CallbackContext) {
    // Only a signed-in user's deletions need a server round trip, so this check chooses between
    // local removal and the server path.
    val user = annotateUser()
    if (user == null) {
        // With nobody signed in nothing is sent: every tanda 2 row is removed in one statement,
        // and cb gets that statement's outcome.
        executeSQL(null).execute(arrayOf(DataSQL("delete from $table where tanda = 2", JSONArray(), annotateDone(cb))))
        return
    }
    // The pending rows are read first because the server call needs the list of {imam, NoHdt}
    // pairs. This is the same shape that markDeletedMulti takes.
    annotateQuery("select imam, nohdt as NoHdt from $table where tanda = 2", JSONArray()) { result ->
        val rows = result?.optJSONArray("rows") ?: JSONArray()
        if (rows.length() > 0) {
            // serverCallback is built with the same rows array that is sent, so it knows exactly
            // which rows went to the server.
            serverRequest!!.CallDataInBackground(method, JSONArray().put(user).put(rows), serverCallback(rows))
        }
        // cb hears success once the read is done and the call is started, not when the server
        // answers. A failed read gives an empty list, sends nothing and still reports success.
        cb?.success()
    }
}

/** Removes the deleted rows of one hadith at once (nobody signed in, so no server to tell). */
private fun MainActivity.removeDeleted(table: String, imam: String, noHadits: Int, cb: CallbackContext?) {
    // The tanda = 2 condition limits the removal to a pending deletion, so a live row of the same
    // hadith stays.
    executeSQL(null).execute(arrayOf(DataSQL(
        "delete from $table where imam = ? and nohdt = ? and tanda = 2",
        JSONArray().put(imam).put(noHadits), annotateDone(cb))))
}

// ---- bookmarks (markah) ----

/**
 * Bookmarks a hadith; [flag] is its flag_synch (0 for the user's own bookmark, which then goes to
 * the server). cb gets success() once the row is stored.
 */
fun MainActivity.addMarkah(imam: String, noHadits: Int, flag: Int, cb: CallbackContext) {
    // now fills both tgl and tgl_add and is also sent to the server, so the local row and the
    // server call carry the same time.
    val now = System.currentTimeMillis()
    executeSQL(null).execute(arrayOf(
        // a bookmark of the same hadith that waits for its deletion is replaced by the new one
        DataSQL("delete from markah where imam = ? and nohdt = ?", JSONArray().put(imam).put(noHadits), null),
        DataSQL("insert into markah (imam, nohdt, tanda, flag_synch, tgl, tgl_add) values (?, ?, 0, ?, ?, ?)",
            JSONArray().put(imam).put(noHadits).put(flag).put(now).put(now), object : CallbackContext() {
                // cb is answered before any server call, so the caller sees the bookmark as stored
                // whatever the server later does.
                override fun success(value: JSONObject?) {
                    cb.success()
                    val user = annotateUser()
                    // A flag other than 0 marks a row whose flag_synch already says the server has
                    // it, so that row is not sent back.
                    if (user != null && flag == 0) {
                        val params = JSONArray().put(user).put(imam).put(noHadits).put(now)
                        // The server call is started on the main thread, like the other
                        // serverRequest calls here that begin inside a statement callback.
                        runOnUiThread {
                            serverRequest!!.CallDataInBackground("addMarkah", params, MarkahCallback(imam, noHadits, "addMarkah", this@addMarkah))
                        }
                    }
                }

                override fun error(value: String?) {
                    cb.error(value)
                }
            })))
}

/** Takes the bookmark off a hadith; it stays undoable until delPermanenMarkah. */
fun MainActivity.delMarkah(imam: String?, noHadits: Int, cb: CallbackContext) {
    markDeleted("markah", imam, noHadits, annotateDone(cb))
}

/** Takes back the deletion of a bookmark, or with an empty imam of every pending one. */
fun MainActivity.undoDelMarkah(imam: String?, noHadits: Int, cb: CallbackContext?) {
    // A null cb is replaced by UndoDelMarkahCallback, so the outcome of a bookmark undo always
    // reaches a callback.
    undoDeleted("markah", imam, noHadits, cb ?: UndoDelMarkahCallback())
}

/** Deletes the bookmarks of [rows] ({imam, NoHdt}) undoably; cb gets success() after the last. */
fun MainActivity.delMultiMarkah(rows: JSONArray, cb: SQLiteCallback) {
    markDeletedMulti("markah", rows, cb)
}

/**
 * Makes a bookmark's deletion final (with [multi], every pending one): the server is told
 * ("delMarkah" / "delMarkahMulti") and the row goes when it answers, or at once when nobody is
 * signed in.
 */
fun MainActivity.delPermanenMarkah(imam: String?, noHadits: Int, multi: Boolean, callback: CallbackContext?) {
    // A null callback is replaced by DelPermanenMarkahCallback, so every path below has a callback
    // to answer.
    val cb = callback ?: DelPermanenMarkahCallback()
    if (multi) {
        // The multi case ignores imam and noHadits and finishes every pending bookmark deletion in
        // the table.
        finishDeletedMulti("markah", "delMarkahMulti", cb) { rows -> SendDelMarkahCallback(rows, this) }
        return
    }
    val key = imam ?: return
    val user = annotateUser()
    if (user == null) {
        removeDeleted("markah", key, noHadits, cb)
        return
    }
    // Unlike the multi path, the single case does not read the row back first: its key alone goes
    // to the server, and cb hears success as soon as the call is started.
    runOnUiThread {
        serverRequest!!.CallDataInBackground("delMarkah", JSONArray().put(user).put(key).put(noHadits),
            MarkahCallback(key, noHadits, "delMarkah", this))
        cb.success()
    }
}

/**
 * Loads the bookmarks into the markah tab, with each hadith's translation: the next page, or the
 * list again from its start (annotatePage).
 */
fun MainActivity.loadListMarkah(fragment: FragmentMarkah) {
    // The offset comes from what the tab already shows. For example, 20 rows shown gives limit 20
    // at offset 20, which appends rows 21 to 40.
    val page = annotatePage(shownRows(fragment.getLinearLayout()))
    val offset = page.getInt(1)
    // The left join keeps a bookmark whose hadith has no row in had_agregat, with Isi_Indonesia
    // null. findMarkah uses an inner join instead, so such bookmarks never match a search.
    annotateQuery(
        "select m.imam, m.nohdt as NoHdt, m.tanda, m.tgl, m.tgl_add, h.Isi_Indonesia from markah m " +
            "left join had_agregat h on h.imam = m.imam and h.NoHdt = m.nohdt " +
            "where m.tanda = 0 order by m.tgl_add limit ? offset ?",
        page
    ) { result ->
        if (fragment.isAdded) {
            // Only a load from offset 0 clears the list; a next-page load appends to the rows
            // already shown.
            if (offset == 0) fragment.clearItem()
            val rows = result?.optJSONArray("rows") ?: JSONArray()
            // An empty next page leaves the list as it is; only an empty first page shows the
            // empty row.
            if (rows.length() > 0) fragment.setData(rows) else if (offset == 0) fragment.setEmptyRow()
        }
        // LoadListMarkahCallback gets the raw result even when the fragment is no longer added,
        // and that result is null after a failed query.
        LoadListMarkahCallback(fragment).success(result)
    }
}

/** Lists the bookmarked hadiths whose text holds [search]. */
fun MainActivity.findMarkah(search: String, fragment: FragmentMarkah) {
    // A search shows all its matches in one pass, so it resets pageCari to 1 and does not go
    // through annotatePage.
    pageCari = 1
    fragment.showProgress(true)
    // The term is wrapped in % and bound as a parameter, so it matches anywhere in the text. A %
    // or _ typed by the user still acts as a LIKE wildcard.
    val like = "%$search%"
    // In SQLite a limit of -1 means no limit, so a pro search returns every match while a free
    // search stops at five.
    annotateQuery(
        "select m.imam, m.nohdt as NoHdt, m.tanda, m.tgl, m.tgl_add, h.Isi_Indonesia from markah m " +
            "inner join had_agregat h on h.imam = m.imam and h.NoHdt = m.nohdt " +
            "where m.tanda = 0 and (h.Isi_Indonesia like ? or h.Isi_Arab like ?) order by m.tgl_add limit ?",
        JSONArray().put(like).put(like).put(if (isPro) -1 else ANNOTATE_FREE_LIMIT)
    ) { result ->
        if (fragment.isAdded) {
            fragment.clearItem()
            val rows = result?.optJSONArray("rows") ?: JSONArray()
            // totalCari holds the number of matches shown. It is set only while the fragment is
            // added.
            totalCari = rows.length()
            if (rows.length() == 0) fragment.emptySearch() else fragment.setData(rows)
        }
        FindMarkahCallback(fragment).success(result)
    }
}

/** Records a bookmark on the search server (/bookmarkhadist/). */
fun MainActivity.insertBookmark(imam: String, noHdt: String, email: String?) {
    // A null email is sent as an empty string, so the parameter array keeps its three positions.
    val params = JSONArray().put(imam).put(noHdt).put(email ?: "")
    runOnUiThread { annotateSearchServer().CallDataInBackground(params, "/bookmarkhadist/", InsertBookmarkCallback()) }
}

// ---- highlights (penanda) ----

/**
 * Stores a highlight of [text] from [start] to [end] of the Arabic text (jenis "1") or the
 * translation ("0"); [flag] is its flag_synch, 0 for the user's own, which then goes to the
 * server. cb gets success() once it is stored.
 */
fun MainActivity.addPenanda(imam: String?, noHadits: Int, text: String, start: Int, end: Int, flag: Int, jenis: String, cb: CallbackContext) {
    // Without an imam nothing is stored, and cb gets an error instead of success.
    if (imam == null) {
        cb.error("no hadith")
        return
    }
    val now = System.currentTimeMillis()
    // Unlike addMarkah, no delete comes before this insert, so one hadith can hold several
    // highlights, each with its own range and jenis_text.
    executeSQL(null).execute(arrayOf(DataSQL(
        "insert into penanda (imam, nohdt, jenis_text, content, startSelect, endSelect, tanda, flag_synch, tgl, tgl_add) " +
            "values (?, ?, ?, ?, ?, ?, 0, ?, ?, ?)",
        JSONArray().put(imam).put(noHadits).put(jenis).put(text).put(start).put(end).put(flag).put(now).put(now),
        object : CallbackContext() {
            override fun success(value: JSONObject?) {
                cb.success()
                val user = annotateUser()
                if (user != null && flag == 0) {
                    // The server gets the same range, jenis and time as the local row.
                    val params = JSONArray().put(user).put(imam).put(noHadits).put(jenis).put(text).put(start).put(end).put(now)
                    runOnUiThread {
                        serverRequest!!.CallDataInBackground("addPenanda", params, PenandaCallback(imam, noHadits, "addPenanda", this@addPenanda))
                    }
                }
            }

            override fun error(value: String?) {
                cb.error(value)
            }
        })))
}

/** Deletes the highlights of a hadith undoably; cb gets the statement's answer. */
fun MainActivity.delPenanda(imam: String, noHadits: Int, cb: SQLiteCallback) {
    // The wrapper is needed because cb is a SQLiteCallback, not a CallbackContext. A null error
    // text becomes "delPenanda", so cb always receives a message.
    markDeleted("penanda", imam, noHadits, object : CallbackContext() {
        override fun success(value: JSONObject?) {
            cb.success(value)
        }

        override fun error(value: String?) {
            cb.error(value ?: "delPenanda")
        }
    })
}

/** Takes back the deletion of a hadith's highlights, or with an empty imam of every pending one. */
fun MainActivity.undoDelPenanda(imam: String?, noHadits: Int, cb: CallbackContext) {
    undoDeleted("penanda", imam, noHadits, cb)
}

/** Deletes the highlights of [rows] ({imam, NoHdt}) undoably; cb gets success() after the last. */
fun MainActivity.delMultiPenanda(rows: JSONArray, cb: SQLiteCallback) {
    markDeletedMulti("penanda", rows, cb)
}

/**
 * Deletes the highlights of a hadith for good (with [multi], every pending deletion): the reader's
 * delete button comes here directly, so the rows are marked deleted first. The server is told
 * ("delPenanda" / "delPenandaMulti") and the rows go when it answers, or at once when nobody is
 * signed in.
 */
fun MainActivity.delPermanenPenanda(imam: String?, noHadits: Int, multi: Boolean, callback: CallbackContext?) {
    // A null callback is replaced by DelPermanenPenandaCallback, so every path below has a
    // callback to answer.
    val cb = callback ?: DelPermanenPenandaCallback()
    if (multi) {
        finishDeletedMulti("penanda", "delPenandaMulti", cb) { rows -> DelPenandaCallback(rows, this) }
        return
    }
    val key = imam ?: return
    // Marking first is needed because removeDeleted only removes tanda 2 rows; a highlight still
    // at tanda 0 would be left in place.
    markDeleted("penanda", key, noHadits, object : CallbackContext() {
        override fun success(value: JSONObject?) {
            val user = annotateUser()
            if (user == null) {
                removeDeleted("penanda", key, noHadits, cb)
                return
            }
            // cb hears success as soon as the server call is started, after the mark has been
            // stored.
            runOnUiThread {
                serverRequest!!.CallDataInBackground("delPenanda", JSONArray().put(user).put(key).put(noHadits),
                    PenandaCallback(key, noHadits, "delPenanda", this@delPermanenPenanda))
                cb.success()
            }
        }

        // A failed mark stops here: no removal and no server call follow.
        override fun error(value: String?) {
            cb.error(value)
        }
    })
}

/** Loads the highlights into the penanda tab: the next page, or the list again from its start (annotatePage). */
fun MainActivity.loadListPenanda(fragment: FragmentPenanda) {
    val page = annotatePage(shownRows(fragment.getLinearLayout()))
    val offset = page.getInt(1)
    // content is also returned as Isi_Indonesia, the key that the bookmark query fills with the
    // translation, so rows of every tab share that key.
    annotateQuery(
        "select imam, nohdt as NoHdt, jenis_text, content, content as Isi_Indonesia, startSelect, endSelect, tanda, tgl, tgl_add " +
            "from penanda where tanda = 0 order by tgl_add limit ? offset ?",
        page
    ) { result ->
        if (!fragment.isAdded) return@annotateQuery
        // As in the bookmark tab, only a load from offset 0 clears the list, and only an empty
        // first page shows the empty row.
        if (offset == 0) fragment.clearItem()
        val rows = result?.optJSONArray("rows") ?: JSONArray()
        if (rows.length() > 0) fragment.setData(rows) else if (offset == 0) fragment.setEmptyRow()
    }
}

/** Lists the highlights whose text holds [search] (FindPenandaCallback). */
fun MainActivity.findPenanda(search: String, fragment: FragmentPenanda) {
    pageCari = 1
    fragment.showProgress(true)
    val like = "%$search%"
    // Only the highlighted text is searched, not the hadith it was taken from.
    annotateQuery(
        "select imam, nohdt as NoHdt, jenis_text, content, content as Isi_Indonesia, startSelect, endSelect, tanda, tgl, tgl_add " +
            "from penanda where tanda = 0 and content like ? order by tgl_add limit ?",
        JSONArray().put(like).put(if (isPro) -1 else ANNOTATE_FREE_LIMIT)
    ) { result ->
        if (fragment.isAdded) FindPenandaCallback(this, fragment).success(result)
    }
}

// ---- notes (catatan_hadits) ----

/**
 * Stores the note [catatan] on the passage [content] of a hadith in place of any earlier one;
 * AddCatatanCallback inserts it, sends it to the server and then gives cb success().
 */
fun MainActivity.addCatatan(imam: String?, noHadits: Int, content: String, catatan: String, flag: Int, cb: CallbackContext) {
    if (imam == null) {
        cb.error("no hadith")
        return
    }
    // The delete runs in its own transaction, and AddCatatanCallback is given everything the
    // insert needs, so the new note is written only after the earlier one is gone.
    val transaction = SQLiteTransaction(database!!)
    transaction.executeSql("delete from catatan_hadits where imam = ? and nohdt = ?", JSONArray().put(imam).put(noHadits),
        AddCatatanCallback(imam, noHadits, content, catatan, flag, this, cb))
    transaction.run(null)
}

/**
 * Changes the text of a hadith's note ([content] too unless it is empty), then sends the note to
 * the server as "updateCatatan" with its stored passage.
 */
fun MainActivity.editCatatan(imam: String?, noHadits: Int, content: String, catatan: String, flag: Int, cb: CallbackContext) {
    if (imam == null) {
        cb.error("no hadith")
        return
    }
    val now = System.currentTimeMillis()
    val key = JSONArray().put(imam).put(noHadits)
    // An empty content keeps the stored passage and changes only the note text.
    val update = if (content.isEmpty()) {
        // The tanda = 0 condition means a note that is waiting for its deletion is not edited.
        DataSQL("update catatan_hadits set catatan = ?, tgl = ?, flag_synch = ? where imam = ? and nohdt = ? and tanda = 0",
            JSONArray().put(catatan).put(now).put(flag).put(imam).put(noHadits), annotateDone(cb))
    } else {
        DataSQL("update catatan_hadits set content = ?, catatan = ?, tgl = ?, flag_synch = ? where imam = ? and nohdt = ? and tanda = 0",
            JSONArray().put(content).put(catatan).put(now).put(flag).put(imam).put(noHadits), annotateDone(cb))
    }
    // This select runs after the update in the same batch, so it reads the passage as it stands
    // after the edit. When no live note exists it returns no row, and nothing is sent.
    val stored = DataSQL("select content from catatan_hadits where imam = ? and nohdt = ? and tanda = 0", key, object : CallbackContext() {
        override fun success(value: JSONObject?) {
            val row = value?.optJSONArray("rows")?.optJSONObject(0) ?: return
            // The passage is taken from the table rather than from content, because content may be
            // empty.
            if (flag == 0) sendCatatanToServer(imam, noHadits, row.optString("content"), catatan, "updateCatatan")
        }
    })
    // The update comes first in the batch, so cb reports the update while the select only decides
    // whether to send.
    executeSQL(null).execute(arrayOf(update, stored))
}

/**
 * Sends a note event to the server for a signed-in user: "addCatatan" / "updateCatatan" with the
 * passage and the note, "delCatatan" with the hadith only. SendCatatanCallback then marks the
 * row as synced, or removes a deleted one.
 */
fun MainActivity.sendCatatanToServer(imam: String, noHdt: Int, content: String, catatan: String, event: String) {
    val user = annotateUser() ?: return
    val params = JSONArray().put(user).put(imam).put(noHdt)
    // Worked case: updateCatatan sends [user, imam, noHdt, content, catatan, time], while
    // delCatatan sends only [user, imam, noHdt].
    if (event != "delCatatan") params.put(content).put(catatan).put(System.currentTimeMillis())
    runOnUiThread { serverRequest!!.CallDataInBackground(event, params, SendCatatanCallback(imam, noHdt, event, this)) }
}

/** Records a note on the search server (/catatanhadist/). */
fun MainActivity.insertCatatan(imam: String, noHdt: String, catatan: String, email: String?) {
    val params = JSONArray().put(imam).put(noHdt).put(catatan).put(email ?: "")
    // A plain CallbackContext takes the answer, so nothing follows the search-server call.
    runOnUiThread { annotateSearchServer().CallDataInBackground(params, "/catatanhadist/", CallbackContext()) }
}

/** Deletes a hadith's note undoably (DelCatatanCallback gives cb success()). */
fun MainActivity.delCatatan(imam: String?, noHadits: Int, cb: CallbackContext) {
    // This is the same update that markDeleted runs, but it goes through a transaction so that
    // DelCatatanCallback receives the answer.
    val transaction = SQLiteTransaction(database!!)
    transaction.executeSql("update catatan_hadits set tanda = 2, flag_synch = 0, tgl = ? where imam = ? and nohdt = ?",
        JSONArray().put(System.currentTimeMillis()).put(imam ?: "").put(noHadits), DelCatatanCallback(cb))
    transaction.run(null)
}

/** Takes back the deletion of a note, or with an empty imam of every pending one. */
fun MainActivity.undoDelCatatan(imam: String?, noHadits: Int, cb: CallbackContext) {
    undoDeleted("catatan_hadits", imam, noHadits, cb)
}

/** Deletes the notes of [rows] ({imam, NoHdt}) undoably; cb gets success() after the last. */
fun MainActivity.delMultiCatatan(rows: JSONArray, cb: SQLiteCallback) {
    markDeletedMulti("catatan_hadits", rows, cb)
}

/**
 * Makes a note's deletion final (with [multi], every pending one): the server is told
 * ("delCatatan" / "delCatatanMulti") and the row goes when it answers, or at once when nobody is
 * signed in.
 */
fun MainActivity.delPermanenCatatan(imam: String?, noHadits: Int, multi: Boolean, callback: CallbackContext?) {
    // A null callback is replaced by DelPermanenCatatanCallback, so every path below has a
    // callback to answer.
    val cb = callback ?: DelPermanenCatatanCallback()
    if (multi) {
        finishDeletedMulti("catatan_hadits", "delCatatanMulti", cb) { rows -> SendDelCatatanCallback(rows, this) }
        return
    }
    val key = imam ?: return
    // The user is checked here because sendCatatanToServer returns without doing anything when
    // nobody is signed in. In that case the pending row is removed locally.
    if (annotateUser() == null) {
        removeDeleted("catatan_hadits", key, noHadits, cb)
        return
    }
    // The empty passage and note are never sent: for delCatatan, sendCatatanToServer sends only
    // the user, imam and number.
    sendCatatanToServer(key, noHadits, "", "", "delCatatan")
    // cb hears success once the call is started, not when the server answers.
    cb.success()
}

/** Loads the notes into the catatan tab: the next page, or the list again from its start (annotatePage). */
fun MainActivity.loadListCatatan(fragment: FragmentCatatan) {
    val page = annotatePage(shownRows(fragment.getLinearLayout()))
    val offset = page.getInt(1)
    annotateQuery(
        "select imam, nohdt as NoHdt, content, catatan, catatan as Isi_Indonesia, tanda, tgl, tgl_add " +
            "from catatan_hadits where tanda = 0 order by tgl_add limit ? offset ?",
        page
    ) { result ->
        if (!fragment.isAdded) return@annotateQuery
        if (offset == 0) fragment.clearItem()
        val rows = result?.optJSONArray("rows") ?: JSONArray()
        if (rows.length() > 0) fragment.setData(rows) else if (offset == 0) fragment.setEmptyRow()
    }
}

/** Lists the notes whose text or passage holds [search] (FindCatatanCallback). */
fun MainActivity.findCatatan(search: String, fragment: FragmentCatatan) {
    pageCari = 1
    fragment.showProgress(true)
    val like = "%$search%"
    // Both the note text and the passage it belongs to are searched, with the same term.
    annotateQuery(
        "select imam, nohdt as NoHdt, content, catatan, catatan as Isi_Indonesia, tanda, tgl, tgl_add " +
            "from catatan_hadits where tanda = 0 and (catatan like ? or content like ?) order by tgl_add limit ?",
        JSONArray().put(like).put(like).put(if (isPro) -1 else ANNOTATE_FREE_LIMIT)
    ) { result ->
        if (fragment.isAdded) FindCatatanCallback(this, fragment).success(result)
    }
}

// ---- last read ----

/** The last-read history kept on the device ({imam, no, tgl}, newest last). */
val MainActivity.lastRead: JSONArray
    get() = userLocalData!!.getLastRead()

/**
 * The rows of the last-read gallery ({imam, no_hadits, judul, content, tgl}, newest first), as
 * the home page's last-read section collected them in listLastRead.
 */
fun MainActivity.getListLastRead(): JSONArray? = listLastRead

/** Tells the server that a signed-in user read a hadith ("addLastRead"). */
fun MainActivity.addLastRead(imam: String?, noHadits: Int, cb: CallbackContext?) {
    // Nothing is sent without a signed-in user or without a hadith, and cb is not called in either
    // case.
    val user = annotateUser() ?: return
    if (imam == null) return
    // Locale.US keeps the digits and the pattern fixed whatever the device's language is.
    val tgl = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
    serverRequest!!.CallDataInBackground("addLastRead", JSONArray().put(user).put(imam).put(noHadits).put(tgl),
        cb ?: AddLastReadCallback())
}

/** Sends the device's last-read history ({imam, no, tgl}) to a signed-in user's account. */
fun MainActivity.addLastReadMulti(data: JSONArray, cb: CallbackContext?) {
    val user = annotateUser() ?: return
    // The whole history goes to the server in one call as [user, data].
    serverRequest!!.CallDataInBackground("addLastReadMulti", JSONArray().put(user).put(data), cb ?: AddLastReadMultiCallback())
}

/** Fetches a signed-in user's last-read history ({imam, no_hdt, tgl}, newest first); cb gets the array. */
fun MainActivity.getLastReadFromServer(cb: CallbackContext) {
    val user = annotateUser() ?: return
    // GetLastReadFromServerCallback wraps cb, so the server's answer reaches the caller only
    // through it.
    serverRequest!!.CallDataInBackground("getLastRead", JSONArray().put(user), GetLastReadFromServerCallback(cb))
}

// ---- list rows ----

/** The swipe callbacks of a list row (the list fragments call the setter form). */
fun LinearLayoutTouchListener.setOnSwipe(onSwipe: OnSwipe?) {
    // Assigns the listener's onSwipe property directly, so each call replaces the callbacks set
    // before.
    this.onSwipe = onSwipe
}
