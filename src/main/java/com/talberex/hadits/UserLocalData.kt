/*
 * Keeps user profile, purchase state, reader settings, first-open flags and short histories in one
 * private SharedPreferences file named "userDetails". Every setter opens an editor, writes one or
 * more keys and calls commit(), so the value is on disk before the call returns. Getters return a
 * fixed default when a key is absent, and that default differs per key: -1, 0, false, true, "",
 * "id_ID", font defaults, or counts of 6 and 10. JSON values such as the temporary catatan, markah
 * and penanda objects, userParam, lastRead and lastSearch are saved as strings and parsed on each
 * read, with any parse failure giving an empty object or array. The extension properties at the
 * end only forward to the getter and setter pairs.
 */
package com.talberex.hadits

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.security.MessageDigest

import org.json.JSONArray
import org.json.JSONObject

/**
 * The parameter is nullable, but the constructor dereferences it with !!, so a null context throws
 * NullPointerException here.
 */
class UserLocalData(context: Context?) {
    /**
     * The file name is fixed, so every instance reads and writes the same keys.
     */
    private var userLocalDatabase: SharedPreferences = context!!.getSharedPreferences(
        "userDetails",
        Context.MODE_PRIVATE
    )

    /**
     * Writes all four fields in one commit and overwrites any earlier user. A blank password is
     * stored as "" instead of being hashed. Any other password becomes 64 lowercase hex
     * characters, two per digest byte.
     */
    fun storeUserData(user: User) {
        val spe = userLocalDatabase.edit()
        spe.putString("name", user.name)
        spe.putString("username", user.username)
        // Only a SHA-256 hash of the password is kept: the profile page only asks whether there is one.
        spe.putString("password", if (user.password.isBlank()) "" else MessageDigest.getInstance("SHA-256")
            .digest(user.password.toByteArray()).joinToString("") { "%02x".format(it) })
        spe.putString("session", user.session)
        // commit() writes synchronously on the calling thread. Its boolean result is ignored here,
        // as in every setter in this class.
        spe.commit()
    }

    /**
     * Writes under any caller-chosen key. Per the SharedPreferences editor contract, a null value
     * removes the key instead of storing null.
     */
    fun storeKeyValue(key: String?, valueString: String?) {
        val spe = userLocalDatabase.edit()
        spe.putString(key, valueString)
        spe.commit()
    }

    /**
     * This overload and the Long and Int ones unwrap the value with !!, so passing null throws
     * before anything is committed.
     */
    fun storeKeyValue(key: String?, valueBoolean: Boolean?) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean(key, valueBoolean!!)
        spe.commit()
    }

    fun storeKeyValue(key: String?, valueLong: Long?) {
        val spe = userLocalDatabase.edit()
        spe.putLong(key, valueLong!!)
        spe.commit()
    }

    fun storeKeyValue(key: String?, valueInt: Int?) {
        val spe = userLocalDatabase.edit()
        spe.putInt(key, valueInt!!)
        spe.commit()
    }

    /**
     * Returns -1 when the key is missing. It also returns -1 when the key holds another type,
     * because getInt then throws ClassCastException. The Long, Boolean and String getters below do
     * not catch that exception.
     */
    fun getIntKeyValue(key: String?): Int {
        return try {
            userLocalDatabase.getInt(key, -1)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            -1
        }
    }

    fun getLongKeyValue(key: String?): Long {
        return userLocalDatabase.getLong(key, -1)
    }

    fun getBooleanKeyValue(key: String?): Boolean {
        return userLocalDatabase.getBoolean(key, false)
    }

    /**
     * Whatever key is asked for, an absent key yields "id_ID", not null or "".
     */
    fun getStringKeyValue(key: String?): String? {
        return userLocalDatabase.getString(key, "id_ID")
    }

    /**
     * Each absent field reads as "". The password read back is the stored hash or "", never the
     * original text. The !! calls rely on the non-null "" defaults.
     */
    fun getLoggedUser(): User {
        val name = userLocalDatabase.getString("name", "")
        val username = userLocalDatabase.getString("username", "")
        val password = userLocalDatabase.getString("password", "")
        val session = userLocalDatabase.getString("session", "")
        return User(name, username!!, password!!, session)
    }

    /**
     * Stored under its own key. storeUserData neither sets nor clears it, so callers must keep the
     * two in step.
     */
    var userLoggedIn: Boolean
        get() = userLocalDatabase.getBoolean("loggedIn", false)
        set(loggedIn) {
            val spe = userLocalDatabase.edit()
            spe.putBoolean("loggedIn", loggedIn)
            spe.commit()
        }

    /**
     * Returns 0 until setLastSynch has run. setLastSynch throws on a null time.
     */
    fun getLastSynch(): Long? {
        return userLocalDatabase.getLong("timesynch", 0)
    }

    fun setLastSynch(time: Long?) {
        val spe = userLocalDatabase.edit()
        spe.putLong("timesynch", time!!)
        spe.commit()
    }

    /**
     * The "purchased" key is also written by setReceipt, so either path changes this value.
     */
    val isPurchased: Boolean
        get() = userLocalDatabase.getBoolean("purchased", false)

    fun setPurchased(purchased: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("purchased", purchased)
        spe.commit()
    }

    fun getSwitchOnReadMode(): Boolean {
        return userLocalDatabase.getBoolean("switchonreadmode", false)
    }

    fun setSwitchOnReadMode(switchonread: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("switchonreadmode", switchonread)
        spe.commit()
    }

    fun isFirstswitchOnReadMode(): Boolean {
        return userLocalDatabase.getBoolean("isfirstswitchonreadmode", false)
    }

    fun setFirstswitchOnReadMode(isfirstswitchonread: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("isfirstswitchonreadmode", isfirstswitchonread)
        spe.commit()
    }

    fun isGrace(): Boolean {
        return userLocalDatabase.getBoolean("graceperiode", false)
    }

    fun setOnGrace(graceperiode: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("graceperiode", graceperiode)
        spe.commit()
    }

    fun isRenewable(): Boolean {
        return userLocalDatabase.getBoolean("renewable", false)
    }

    fun setRenewable(renewable: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("renewable", renewable)
        spe.commit()
    }

    /**
     * Returns "" when no product has been stored.
     */
    fun getPurchaseProduct(): String? {
        return userLocalDatabase.getString("product", "")
    }

    fun setPurchaseProduct(product: String?) {
        val spe = userLocalDatabase.edit()
        spe.putString("product", product)
        spe.commit()
    }

    /**
     * Only setReceipt writes "purchaseTime", so this stays 0 until a receipt is saved.
     */
    fun getTimePurchased(): Long? {
        return userLocalDatabase.getLong("purchaseTime", 0)
    }

    /**
     * "purchaseExpire" has two writers, setPurchaseExpires and setReceipt, and the later call
     * wins.
     */
    fun getPurchaseExpires(): Long? {
        return userLocalDatabase.getLong("purchaseExpire", 0)
    }

    fun setPurchaseExpires(expires: Long?) {
        val spe = userLocalDatabase.edit()
        spe.putLong("purchaseExpire", expires!!)
        spe.commit()
    }

    /**
     * setUserDataTable can only set this flag to true, and nothing in this class sets it back to
     * false.
     */
    fun getUserDataTable(): Boolean {
        return userLocalDatabase.getBoolean("userdata", false)
    }

    fun setUserDataTable() {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("userdata", true)
        spe.commit()
    }

    /**
     * Both Long arguments are unwrapped before commit, so a null throws and none of the four keys
     * change. Purchased is derived from state: state 0 stores true, and any other value, such as
     * 1, stores false.
     */
    fun setReceipt(receipt: String?, purchasetime: Long?, state: Int, purchaseExpire: Long?) {
        Log.d("trackdreceipt", "ini apa " + purchaseExpire)
        val spe = userLocalDatabase.edit()
        spe.putString("receipt", receipt)
        spe.putLong("purchaseTime", purchasetime!!)
        spe.putLong("purchaseExpire", purchaseExpire!!)
        spe.putBoolean("purchased", state == 0)
        spe.commit()
    }

    /**
     * Stores the price under the SKU string itself as the key, which is the key getProductPrice
     * reads.
     */
    fun addSku(sku: String?, price: String?) {
        val spe = userLocalDatabase.edit()
        spe.putString(sku, price)
        spe.commit()
    }

    /**
     * Reads the product name prefixed with "i"; for example, product "abc" reads key "iabc".
     */
    fun getProductDetail(product: String): String? {
        return userLocalDatabase.getString("i$product", "")
    }

    /**
     * The default price depends on the product. "com.talberex.hadits.pro" falls back to
     * "Rp.12.000" and any other product to "Rp.119.000". "" is returned only when getString
     * throws, for example because the key holds a non-string value.
     */
    fun getProductPrice(product: String): String? {
        try {
            return if (product == "com.talberex.hadits.pro") {
                userLocalDatabase.getString(product, "Rp.12.000")
            } else {
                userLocalDatabase.getString(product, "Rp.119.000")
            }
        } catch (e: Exception) {
            Log.d("Purchase", e.message!!)
        }
        return ""
    }

    fun setFirstOpenHadits(
        openstatus: Boolean
    ) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("openStatus", openstatus)
        spe.commit()
    }

    /**
     * Defaults to true, so a fresh install reports a first open until setFirstOpenBuku(false) is
     * called. isFirstMarkah works the same way with "openMarkah".
     */
    fun isFirstOpenBuku(): Boolean {
        return userLocalDatabase.getBoolean("openBuku", true)
    }

    fun setFirstOpenBuku(openbuku: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("openBuku", openbuku)
        spe.commit()
    }

    fun setFirstOpenMarkah(openmarkah: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("openMarkah", openmarkah)
        spe.commit()
    }

    fun isFirstMarkah(): Boolean {
        return userLocalDatabase.getBoolean("openMarkah", true)
    }

    /**
     * Writes the "dbgranted" key that isGranted reads back.
     */
    fun dbGranded(dbGranted: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("dbgranted", dbGranted)
        spe.commit()
    }

    fun isGranted(): Boolean {
        return userLocalDatabase.getBoolean("dbgranted", false)
    }

    fun audioGranted(audioGranted: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("audiogranted", audioGranted)
        spe.commit()
    }

    /**
     * All three font values go in one commit. When absent, they read back as "Scheherazade-R", 34
     * and 18.
     */
    fun storeFont(fontName: String?, fontSize: Int, latinSize: Int) {
        val spe = userLocalDatabase.edit()
        spe.putString("fontName", fontName)
        spe.putInt("fontSize", fontSize)
        spe.putInt("latinSize", latinSize)
        spe.commit()
    }

    val fontName: String?
        get() = userLocalDatabase.getString("fontName", "Scheherazade-R")

    fun getFontSize(): Int {
        return userLocalDatabase.getInt("fontSize", 34)
    }

    fun getLatinFontSize(): Int {
        return userLocalDatabase.getInt("latinSize", 18)
    }

    fun storeCatatanTemp(data: JSONObject) {
        val spe = userLocalDatabase.edit()
        spe.putString("selectedCatatan", data.toString())
        spe.commit()
    }

    /**
     * An absent key parses the default "{}". A value cleared to "" makes JSONObject throw, and the
     * catch then returns an empty object, so cleared and never-set look the same.
     */
    fun getCatatanTemp(): JSONObject {
        try {
            val string = userLocalDatabase.getString("selectedCatatan", "{}")
            return JSONObject(string)
        } catch (e: Exception) {
            Log.d("userlocaldata", e.message!!)
        }
        return JSONObject()
    }

    /**
     * Writes "" instead of removing the key; getCatatanTemp turns that into an empty object
     * through its catch.
     */
    fun clearCatatan() {
        val spe = userLocalDatabase.edit()
        spe.putString("selectedCatatan", "")
        spe.commit()
    }

    /**
     * Markah and penanda temp entries below follow the same store, parse and clear pattern as
     * catatan, each under its own key.
     */
    fun storeMarkahTemp(data: JSONObject) {
        val spe = userLocalDatabase.edit()
        spe.putString("selectedMarkah", data.toString())
        spe.commit()
    }

    fun getMarkahTemp(): JSONObject {
        try {
            val string = userLocalDatabase.getString("selectedMarkah", "{}")
            return JSONObject(string)
        } catch (e: Exception) {
            Log.d("userlocaldata", e.message!!)
        }
        return JSONObject()
    }

    fun clearMarkah() {
        val spe = userLocalDatabase.edit()
        spe.putString("selectedMarkah", "")
        spe.commit()
    }

    fun storePenandaTemp(data: JSONObject) {
        val spe = userLocalDatabase.edit()
        spe.putString("selectedPenanda", data.toString())
        spe.commit()
    }

    fun getPenandaTemp(): JSONObject {
        try {
            val string = userLocalDatabase.getString("selectedPenanda", "{}")
            return JSONObject(string)
        } catch (e: Exception) {
            Log.d("userlocaldata", e.message!!)
        }
        return JSONObject()
    }

    fun clearPenanda() {
        val spe = userLocalDatabase.edit()
        spe.putString("selectedPenanda", "")
        spe.commit()
    }

    fun setPageList(page: Int) {
        val spe = userLocalDatabase.edit()
        spe.putInt("page", page)
        spe.commit()
    }

    fun isFirstRun(): Boolean {
        return userLocalDatabase.getBoolean("firstRun", true)
    }

    fun setFirstRun(firstRun: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("firstRun", firstRun)
        spe.commit()
    }

    fun isLanguageSelected(): Boolean {
        return userLocalDatabase.getBoolean("languageSelected", false)
    }

    fun setLanguageSelected(languageSelected: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("languageSelected", languageSelected)
        spe.commit()
    }

    /**
     * Starts true and can only be switched to false through setFirstOpenHaditsHarianDone.
     */
    fun isFirstOpenHaditsHarian(): Boolean {
        return userLocalDatabase.getBoolean("haditharianMsg", true)
    }

    fun setFirstOpenHaditsHarianDone() {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("haditharianMsg", false)
        spe.commit()
    }

    fun saveUserParam(data: JSONObject) {
        val spe = userLocalDatabase.edit()
        spe.putString("userParam", data.toString())
        spe.commit()
    }

    /**
     * Any parse failure, including a non-JSON stored string, yields an empty object without
     * logging.
     */
    fun getUserParam(): JSONObject {
        return try {
            val string = userLocalDatabase.getString("userParam", "{}")
            JSONObject(string)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    /**
     * The array is serialized under a caller-chosen key, so it can overwrite any other key in this
     * file.
     */
    fun saveList(title: String?, data: JSONArray) {
        val spe = userLocalDatabase.edit()
        spe.putString(title, data.toString())
        spe.commit()
    }

    /**
     * The leaderboard values are kept as raw strings, unparsed, with "" as the default.
     */
    fun getDataLeaderboardBaca(): String? {
        return userLocalDatabase.getString("dataLeaderboardbaca", "")
    }

    fun setDataLeaderboardBaca(dataLeaderboardBaca: String?) {
        val spe = userLocalDatabase.edit()
        spe.putString("dataLeaderboardbaca", dataLeaderboardBaca)
        spe.commit()
    }

    fun getDataLeaderboardCari(): String? {
        return userLocalDatabase.getString("dataLeaderboardcari", "")
    }

    fun setDataLeaderboardCari(dataLeaderboardCari: String?) {
        val spe = userLocalDatabase.edit()
        spe.putString("dataLeaderboardcari", dataLeaderboardCari)
        spe.commit()
    }

    fun getDataLeaderboardShare(): String? {
        return userLocalDatabase.getString("dataLeaderboardshare", "")
    }

    fun setDataLeaderboardShare(dataLeaderboardShare: String?) {
        val spe = userLocalDatabase.edit()
        spe.putString("dataLeaderboardshare", dataLeaderboardShare)
        spe.commit()
    }

    fun isLock(): Boolean {
        return userLocalDatabase.getBoolean("islock", false)
    }

    fun setLock(islocked: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("islock", islocked)
        spe.commit()
    }

    fun isPlayLock(): Boolean {
        return userLocalDatabase.getBoolean("isplaylock", false)
    }

    fun setPlayLock(isplaylocked: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("isplaylock", isplaylocked)
        spe.commit()
    }

    fun setOnline(isOnline: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("online", isOnline)
        spe.commit()
    }

    fun saveJudulList(judul: String?) {
        val spe = userLocalDatabase.edit()
        spe.putString("judul", judul)
        spe.commit()
    }

    fun getVisibilityTextTerjemah(): Boolean {
        return userLocalDatabase.getBoolean("textTerjemah", true)
    }

    fun setVisibilityTextTerjemah(visible: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("textTerjemah", visible)
        spe.commit()
    }

    fun getVisibilityTextArab(): Boolean {
        return userLocalDatabase.getBoolean("textArab", true)
    }

    fun setVisibilityTextArab(visible: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("textArab", visible)
        spe.commit()
    }

    /**
     * Shares the "checktotal" key with isFirstCheckingTotal, whose default is true.
     */
    fun setCheckingTotal(check: Boolean) {
        val spe = userLocalDatabase.edit()
        spe.putBoolean("checktotal", check)
        spe.commit()
    }

    fun isFirstCheckingTotal(): Boolean {
        return userLocalDatabase.getBoolean("checktotal", true)
    }

    /**
     * The three counts default to 6, 6 and 10 when never set.
     */
    fun getLastReadCount(): Int {
        return userLocalDatabase.getInt("lastReadCount", 6)
    }

    fun setLastReadCount(`val`: Int) {
        val spe = userLocalDatabase.edit()
        spe.putInt("lastReadCount", `val`)
        spe.commit()
    }

    fun getHaditsPilihanCount(): Int {
        return userLocalDatabase.getInt("haditsPilihan", 6)
    }

    fun setHaditsPilihanCount(`val`: Int) {
        val spe = userLocalDatabase.edit()
        spe.putInt("haditsPilihan", `val`)
        spe.commit()
    }

    fun getPosterCount(): Int {
        return userLocalDatabase.getInt("poster", 10)
    }

    fun setPosterCount(`val`: Int) {
        val spe = userLocalDatabase.edit()
        spe.putInt("poster", `val`)
        spe.commit()
    }

    /**
     * An absent key gives "", which makes JSONArray throw, and the catch then returns an empty
     * array.
     */
    fun getLastRead(): JSONArray {
        return try {
            JSONArray(userLocalDatabase.getString("lastRead", ""))
        } catch (e: Exception) {
            JSONArray()
        }
    }

    /**
     * Keeps a history ordered oldest first, with each entry holding imam, no and tgl. Reopening
     * the same imam and no moves that entry to the end instead of duplicating it.
     */
    fun addLastRead(imam: String, id: Int, tgl: String) {
        val data = JSONObject()
        try {
            data.put("imam", imam)
            data.put("no", id)
            data.put("tgl", tgl)
            val lastread = getLastRead()
            getLastReadCount()
            // Drops entries from index 0 until at most 30 remain. For example, 31 stored entries
            // become 30, and after the append below there are 31 again.
            if (lastread.length() >= 31) {
                lastread.remove(0)
                while (lastread.length() >= 31) {
                    lastread.remove(0)
                }
            }

            //check dulu kalo sudah pernah dibuka perpindahkan ke paling akhir
            var i = 0
            // i advances only when nothing was removed, because remove shifts later items left.
            // Without this, the item after a removed match would be skipped.
            while (i < lastread.length()) {
                val o = lastread.optJSONObject(i)
                if (o.optString("imam") == imam && o.optInt("no") == id) {
                    lastread.remove(i)
                } else {
                    i++
                }
            }
            // The new entry always goes last, so the most recent read sits at the highest index.
            lastread.put(data)
            val spe = userLocalDatabase.edit()
            spe.putString("lastRead", lastread.toString())
            spe.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Converts the stored JSON array into a String array. A missing key or "" fails to parse and
     * yields an empty array.
     */
    val lastSearch: Array<String?>
        get() {
            try {
                val ar = JSONArray(userLocalDatabase.getString("lastSearch", ""))
                val ss = arrayOfNulls<String>(ar.length())
                for (i in ss.indices) {
                    ss[i] = ar.getString(i)
                }
                return ss
            } catch (ignored: Exception) {
            }
            return arrayOfNulls(0)
        }

    /**
     * Keeps up to 10 searches, oldest first. For example, with 10 stored searches and the new term
     * at index 5, index 0 is dropped, then the old copy is dropped, then the term is appended,
     * leaving 9. All copies of the term are removed, so it appears once, at the end.
     */
    fun addSearch(search: String) {
        try {
            val lastsearch = lastSearch
            val ar = JSONArray(listOf(*lastsearch))
            if (ar.length() >= 10) {
                ar.remove(0)
            }
            //check dulu kalo sudah pernah dicari maka di hapus kemudian ditambahkan di akhir
            var i = 0
            while (i < ar.length()) {
                val s = ar.optString(i)
                if (s == search) {
                    ar.remove(i)
                } else {
                    i++
                }
            }
            ar.put(search)
            val spe = userLocalDatabase.edit()
            spe.putString("lastSearch", ar.toString())
            spe.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes every occurrence of the term and keeps the others in their order, using the same
     * index-stepping loop as addSearch.
     */
    fun deleteSearch(search: String) {
        try {
            val lastsearch = lastSearch
            val ar = JSONArray(listOf(*lastsearch))
            //hapus kata yang dicari dari riwayat
            var i = 0
            while (i < ar.length()) {
                val s = ar.optString(i)
                if (s == search) {
                    ar.remove(i)
                } else {
                    i++
                }
            }
            val spe = userLocalDatabase.edit()
            spe.putString("lastSearch", ar.toString())
            spe.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes "" instead of removing the key, and lastSearch reads that as an empty array.
     */
    fun deleteAllSearch() {
        try {
            val spe = userLocalDatabase.edit()
            spe.putString("lastSearch", "")
            spe.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object
}

// Property forms of the accessors above, as their callers use them.
var UserLocalData.isFirstRun: Boolean
    get() = isFirstRun()
    set(value) = setFirstRun(value)
/**
 * isFirstCheckingTotal and checkingTotal read the same "checktotal" key, so assigning
 * checkingTotal changes both.
 */
val UserLocalData.isFirstCheckingTotal: Boolean
    get() = isFirstCheckingTotal()
var UserLocalData.checkingTotal: Boolean
    get() = isFirstCheckingTotal()
    set(value) = setCheckingTotal(value)
val UserLocalData.userDataTable: Boolean
    get() = getUserDataTable()
val UserLocalData.loggedUser: User
    get() = getLoggedUser()
/**
 * Assigning this property writes the same key that setReceipt overwrites.
 */
var UserLocalData.purchased: Boolean
    get() = isPurchased
    set(value) = setPurchased(value)
var UserLocalData.onGrace: Boolean
    get() = isGrace()
    set(value) = setOnGrace(value)
/**
 * Assigning null throws NullPointerException inside setPurchaseExpires.
 */
var UserLocalData.purchaseExpires: Long?
    get() = getPurchaseExpires()
    set(value) = setPurchaseExpires(value)
val UserLocalData.isRenewable: Boolean
    get() = isRenewable()
var UserLocalData.posterCount: Int
    get() = getPosterCount()
    set(value) = setPosterCount(value)
var UserLocalData.haditsPilihanCount: Int
    get() = getHaditsPilihanCount()
    set(value) = setHaditsPilihanCount(value)
var UserLocalData.lastReadCount: Int
    get() = getLastReadCount()
    set(value) = setLastReadCount(value)
