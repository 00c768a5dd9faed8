/*
 * Lets callers reach HaditsItem, DataBuku, FragmentMain, UserLocalData, AnimationDrawable and the
 * list adapters by the spellings they use, without changing those classes. Every property and
 * function here reads or writes straight through to a member of its receiver, so none keeps state
 * of its own. The adapter functions are named like the adapter classes, so a call reads as a
 * constructor call. Each takes a typed list and passes a new ArrayList<Any> copy to the real
 * constructor; the poster one first drops null entries and nothing else. AdapterLeaderboard keeps
 * only entries of each list's leaderboard type, treats a null ranking as empty, leaves null
 * earlier lists null and turns a null e-mail into "".
 */
package com.talberex.hadits

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.DrawableContainer
import com.talberex.hadits.api.response.Dataleaderboard
import com.talberex.hadits.api.response.DataleaderboardBaca
import com.talberex.hadits.api.response.DataleaderboardCari
import com.talberex.hadits.api.response.DataleaderboardShare
import org.json.JSONObject

// The forms in which the home page, the galleries, the podcast and the leaderboard call these
// classes: other property spellings, other parameter names, other list types.

// Named apart from Java-style getters, with which they would share a JVM name.
@get:JvmName("imamOf")
val HaditsItem.Imam: String
    get() = imam
/**
 * Like Imam, these are read-only views of the lowercase member properties, so the two names always
 * give the same value.
 */
@get:JvmName("noOf")
val HaditsItem.No: Int
    get() = no
@get:JvmName("textOf")
val HaditsItem.Text: String
    get() = text
@get:JvmName("contentOf")
val HaditsItem.Content: String
    get() = content

/**
 * A HaditsItem by the names the last-read gallery uses: judul is the source (src), title the
 * text, konten the content, undertitle the date. bgc is a Number so that a call by position still
 * picks the constructor.
 */
fun HaditsItem(imam: String, no: Int, judul: String, title: String, konten: String, undertitle: String, bgc: Number): HaditsItem =
    HaditsItem(imam, no, judul, title, konten, undertitle, bgc.toInt())

/** The parsed showReferensiStandard text, by the name the home page's trending rows use. */
typealias DataContent = com.talberex.hadits.api.response.DataContent

/**
 * DataBuku's properties in getter form; buku may be null, while jumlahHadits is always an Int.
 */
fun DataBuku.getBuku(): String? = buku
fun DataBuku.getJumlahHadits(): Int = jumlahHadits

/** The fragment's podcast segment that the mini player sheet is on. */
fun FragmentMain.getSelectedItemPodcast(): JSONObject = selectedItemPodcast
/**
 * Replaces the segment that getSelectedItemPodcast returns; the JSONObject is stored as the same
 * reference, not copied.
 */
fun FragmentMain.setSelectedItemPodcast(item: JSONObject) {
    selectedItemPodcast = item
}

/** Fade-in time between the frames of a loading placeholder, in milliseconds. */
var AnimationDrawable.enterFadeDuration: Int
    get() = (constantState as DrawableContainer.DrawableContainerState).enterFadeDuration
    set(value) = setEnterFadeDuration(value)

/** Fade-out time between the frames of a loading placeholder, in milliseconds. */
var AnimationDrawable.exitFadeDuration: Int
    get() = (constantState as DrawableContainer.DrawableContainerState).exitFadeDuration
    set(value) = setExitFadeDuration(value)

// MainActivity.userLocalData is set in onCreate, before any page exists.
fun UserLocalData?.setPageList(page: Int) = this!!.setPageList(page)
/**
 * Both need a non-null receiver: on null the !! throws NullPointerException instead of doing
 * nothing.
 */
fun UserLocalData?.addSearch(search: String) = this!!.addSearch(search)

/** The last leaderboard answers, kept to show each user's earlier standing. */
var UserLocalData.dataLeaderboardBaca: String?
    get() = getDataLeaderboardBaca()
    set(value) = setDataLeaderboardBaca(value)
/**
 * Like dataLeaderboardBaca, these only forward to UserLocalData's own getter and setter, so they
 * keep whatever those store.
 */
var UserLocalData.dataLeaderboardCari: String?
    get() = getDataLeaderboardCari()
    set(value) = setDataLeaderboardCari(value)
var UserLocalData.dataLeaderboardShare: String?
    get() = getDataLeaderboardShare()
    set(value) = setDataLeaderboardShare(value)

/** The poster gallery's adapter, given the activity and the posters (entries that are not objects are left out). */
fun GaleryPosterAdapter(activity: MainActivity, resource: Int, list: ArrayList<JSONObject?>, isPro: Boolean, isGrace: Boolean): GaleryPosterAdapter =
    GaleryPosterAdapter(activity, resource, ArrayList<Any>(list.filterNotNull()), isPro, isGrace)

/** The category/podcast grid's adapter over HaditsItem rows. */
fun PlaylistHeaderAdapter(
    context: Context, resource: Int, list: ArrayList<HaditsItem>, isPro: Boolean,
    activity: MainActivity, greetingCategory: Boolean, fromHome: Boolean
): PlaylistHeaderAdapter = PlaylistHeaderAdapter(context, resource, ArrayList<Any>(list), isPro, activity, greetingCategory, fromHome)

/** The greeting-card grid's adapter over the cards' image URLs. */
fun GreetinCardAdapter(context: Context, resource: Int, list: ArrayList<String>, isPro: Boolean, isGrace: Boolean): GreetinCardAdapter =
    GreetinCardAdapter(context, resource, ArrayList<Any>(list), isPro, isGrace)

/**
 * The leaderboard's adapter from the lists as the leaderboard page keeps them: the ranking and
 * the earlier answers for reading, searching and sharing (only the one of the shown ranking is
 * given), and the user's e-mail ("" when signed out).
 */
fun AdapterLeaderboard(
    listLeaderboard: List<*>?, dataPreviousBaca: List<*>?, dataPreviousCari: List<*>?, dataPreviousShare: List<*>?,
    email: String?, rank: Int, isFrom: String
): AdapterLeaderboard = AdapterLeaderboard(
    listLeaderboard.orEmpty().filterIsInstance<Dataleaderboard>(),
    dataPreviousBaca?.filterIsInstance<DataleaderboardBaca>(),
    dataPreviousCari?.filterIsInstance<DataleaderboardCari>(),
    dataPreviousShare?.filterIsInstance<DataleaderboardShare>(),
    email ?: "", rank, isFrom
)
