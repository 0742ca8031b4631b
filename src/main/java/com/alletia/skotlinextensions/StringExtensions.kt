/*
 * Small string helpers: hex text to bytes, the file name part of a URL, and URL encoding with null
 * treated as empty.
 */
package com.alletia.skotlinextensions

import java.net.URLEncoder

private const val HEX_CHARS = "0123456789ABCDEF"
fun String.hexStringToByteArray(): ByteArray {
    val result = ByteArray(length / 2)
    for (i in 0 until length step 2) {
        val firstIndex = HEX_CHARS.indexOf(this[i])
        val secondIndex = HEX_CHARS.indexOf(this[i + 1])
        // Each pair of hex digits forms one byte: "1F" gives 1 shl 4 or 15 = 31, stored at index
        // i/2.
        val octet = firstIndex.shl(4).or(secondIndex)
        result[i.shr(1)] = octet.toByte()
    }
    return result
}


/**
 * For example, "a/b/c.png?v=1" gives "c.png".
 */
inline fun String.getUrlFileName() = substringAfterLast('/').substringBefore('?')

fun String?.getUrlEncoded(): String {
    return URLEncoder.encode(this ?: "", "utf8")
}
