/*
 * Holds a user's name, username, password and session, with @JvmField exposing each as a public
 * field to Java.
 */
package com.talberex.hadits

class User {
    @JvmField
    var name: String? = null
    @JvmField
    var username: String
    @JvmField
    var password: String
    @JvmField
    var session: String? = null

    constructor( name: String?, username: String, password: String, session: String?) {
        this.name = name
        this.username = username
        this.password = password
        this.session = session
    }
}
