/*
 * Decrypts Base64 text, raw strings or byte arrays with a symmetric cipher built from UTF-8 key
 * and IV strings. Each decrypt entry point funnels into ByteArray.decrypt, which strips
 * PKCS#7-style padding by hand because the default transformation is NoPadding. Every entry point
 * returns null on any failure instead of throwing.
 */
package com.alletia.skotlinextensions

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The cipher is always set up in decrypt mode. For AES, the UTF-8 key must be 16, 24 or 32 bytes
 * and the IV 16 bytes, or init throws.
 */
private fun getCipher(key: String, iv: String, transformation: String = "AES/CBC/NoPadding", algorithm: String = "AES"): Cipher {
    val cipher = Cipher.getInstance(transformation)
    val keySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), algorithm)
    val ivSpec = IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
    return cipher
}

/**
 * Decodes Base64 text (line breaks allowed) into its bytes.
 */
fun decodeBase64ToByteArray(base64: String): ByteArray = Base64.decode(base64, Base64.DEFAULT)

@JvmName("decodeBase64ToByteArrayExt")
fun String.decodeBase64ToByteArray(): ByteArray = decodeBase64ToByteArray(this)

fun String.decryptBase64(key: String, iv: String, transformation: String = "AES/CBC/NoPadding", algorithm: String = "AES"): String? = try {
    decodeBase64ToByteArray(this).decrypt(key, iv, transformation, algorithm)
} catch (e: Exception) {
    e.printStackTrace()
    null
}

/**
 * The UTF-8 bytes of the string itself are used as ciphertext; no Base64 decoding is done.
 */
fun String.decrypt(key: String, iv: String, transformation: String = "AES/CBC/NoPadding", algorithm: String = "AES"): String? = try {
    toByteArray(Charsets.UTF_8).decrypt(key, iv, transformation, algorithm)
} catch (e: Exception) {
    e.printStackTrace()
    null
}

fun ByteArray.decrypt(key: String, iv: String, transformation: String = "AES/CBC/NoPadding", algorithm: String = "AES"): String? = try {
    val cipher = getCipher(key, iv, transformation, algorithm)
    val data = cipher.doFinal(this)
    // eliminar padding: PKCS#7 ends the text with n bytes of value n (1 to 16); text that does not
    // end so is kept whole.
    val padding = data.lastOrNull()?.toInt() ?: 0
    val padIdx = data.size - padding
    when {
        // Example: 32 decrypted bytes ending in three 0x03 bytes give padIdx 29, so the first 29
        // bytes are decoded. If any of the last three bytes differs, the whole array is decoded
        // instead.
        padding in 1..16 && padIdx >= 0 && (padIdx until data.size).all { data[it].toInt() == padding } -> String(data, 0, padIdx, Charsets.UTF_8)
        else -> String(data, Charsets.UTF_8)
    }
} catch (e: Exception) {
    e.printStackTrace()
    null
}
