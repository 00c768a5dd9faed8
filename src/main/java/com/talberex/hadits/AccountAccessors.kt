/*
 * Extension functions and properties that give UserLocalData and Device the setter, property and
 * getter forms the account screens call. Each one passes straight through to an existing member or
 * a stored key. The deletion flag and its result are kept under keys of their own.
 */
package com.talberex.hadits

/*
 * Property forms and Java-style accessors of UserLocalData and Device, as the account screens
 * call them.
 */

fun UserLocalData.setBooleanKeyValue(key: String, value: Boolean) {
    storeKeyValue(key, value)
}

fun UserLocalData.setUserLoggedIn(loggedIn: Boolean) {
    userLoggedIn = loggedIn
}

/** Set once the user asked for the account to be deleted. */
var UserLocalData.deleteAccount: Boolean
    get() = getBooleanKeyValue("deleteAccount")
    set(value) = storeKeyValue("deleteAccount", value)

/** The server's answer to the deletion request ("success" or "error"). */
var UserLocalData.result: String?
    get() = getStringKeyValue("deleteAccountResult")
    set(value) = storeKeyValue("deleteAccountResult", value)

/** Stores a user signed in with Google: no password, and the account's photo address. */
fun UserLocalData.storeUserLogin(login: UserLogin) {
    // A missing username is stored as an empty string.
    storeUserData(User(login.name, login.username ?: "", "", null))
    storeKeyValue("googlefoto", login.googlefoto)
}

fun Device.getPlatform(): String = platform

fun Device.getUuid(): String = uuid

fun Device.getModel(): String = model

fun Device.getOSVersion(): String = oSVersion
