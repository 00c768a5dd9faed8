/*
 * Mutable holder filled one field at a time: text fields start as null, and active and status
 * start at 0 until set.
 */
package com.talberex.hadits

/**
 * The signed-in user as the account page builds it after a Google sign-in: e-mail as username,
 * name, phone, photo address, and the account's active flag, class and status.
 */
class UserLogin {
    var username: String? = null
    var name: String? = null
    var phone: String? = null
    var googlefoto: String? = null
    var active: Int = 0
    var kelasId: String? = null
    var status: Int = 0
}
