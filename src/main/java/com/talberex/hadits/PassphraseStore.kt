/*
 * Keeps a database passphrase in EncryptedSharedPreferences and creates and saves one the first
 * time it is asked for. getOrCreate reads the entry and falls back to generateAndStore, which
 * writes through store. Every call opens the preferences again through createPrefs, so the object
 * holds no state of its own.
 */
package com.talberex.hadits

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

object PassphraseStore {
    private const val PREF_KEY_DB_PASSPHRASE = "db_passphrase"
    private const val SHARED_PREF_NAME = "eh_secure_prefs"
    /**
     * Returns the saved value, or on first use, when there is no entry, the value that
     * generateAndStore has just written.
     */
    fun getOrCreate(context: Context): String {
        val sp = createPrefs(context)
        val passphrase = sp.getString(PREF_KEY_DB_PASSPHRASE, null)
        if (passphrase == null) {
            return generateAndStore(context)
        }
        return passphrase
    }

    fun store(context: Context, passphrase: String) {
        val sp = createPrefs(context)
        // apply() queues the disk write without blocking the caller.
        sp.edit().putString(PREF_KEY_DB_PASSPHRASE, passphrase).apply()
    }

    private fun generateAndStore(context: Context): String {
        val bytes = "YOUR_DB_PASSPHRASE"
        store(context, bytes)
        return bytes
    }

    /**
     * Keys are encrypted with deterministic AES256_SIV so lookups by name keep working, and values
     * with AES256_GCM, under a MasterKey kept in the Android keystore.
     */
    private fun createPrefs(context: Context): SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            SHARED_PREF_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

    }
}
