package com.talberex.hadits

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/**
 * Holds one key and IV at a time; every encrypt call replaces both, so decrypt only recovers the
 * output of the most recent encrypt on this instance.
 */
class AESEncryptor{
    private var mySecretKey: SecretKey? = null
    private var myInitializationVector: ByteArray? = null

    /**
     * Metode untuk mengenkripsi data
     *
     * @param strToEncrypt String, Data yang akan di enkripsi
     *
     * @return ByteArray?, Data yang sudah di enkripsi
     */
    fun encrypt(strToEncrypt: String): ByteArray? {
        return try {
            val data = strToEncrypt.toByteArray(Charsets.UTF_8)
            val keyGenerator = KeyGenerator.getInstance("AES")
            keyGenerator.init(256) // key length
            // A fresh 256-bit key per call, so ciphertext from an earlier call can no longer be
            // decrypted here.
            mySecretKey = keyGenerator.generateKey()
            val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.ENCRYPT_MODE, mySecretKey)
            val result = cipher.doFinal(data)
            // The cipher picks a random IV at init; it must be saved after encryption because CBC
            // decryption needs the same IV.
            myInitializationVector = cipher.iv
            result
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Metode untuk mendekripsi data
     *
     * @param dataToDecrypt ByteArray, Data yang akan di dekripsi
     *
     * @return ByteArray?, Data yang sudah di dekripsi
     */
    fun decrypt(dataToDecrypt: ByteArray):ByteArray?{
        return try {
            val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            // Before any encrypt, the IV is null and this throws, so decrypt returns null.
            val ivParameterSpec = IvParameterSpec(myInitializationVector)
            cipher.init(Cipher.DECRYPT_MODE, mySecretKey, ivParameterSpec)
             cipher.doFinal(dataToDecrypt)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
