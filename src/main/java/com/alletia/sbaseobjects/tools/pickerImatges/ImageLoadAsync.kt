package com.alletia.sbaseobjects.tools.pickerImatges

import android.content.Context
import android.util.Log
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

private fun String.md5(): String? {
    return try {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(toByteArray())
        // Signum 1 keeps the digest positive, so the hex form never gets a minus sign; %032x pads
        // leading zeros to always give 32 hex characters.
        val md5sum = BigInteger(1, digest.digest())
        String.format("%1\$032x", md5sum)
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        null
    }
}

fun String.imageToolsCacheFile(context: android.content.Context): File? {
    // We check we are not trying to use a file in the cache directory path
    val cacheFolder = File(context.cacheDir, "imageTools")
    // Any path already under the imageTools folder is returned as is, so it is not hashed again
    // into a second cache name.
    if (this.contains(cacheFolder.absolutePath)) {
        // We check if we are trying to load a file from the data/cache folder
        return File(this)
    }
    // Null only when the runtime lacks MD5; then no cache file is offered.
    val hash = this.md5() ?: return null
    if (!cacheFolder.exists()) {
        cacheFolder.mkdir()
    }
    return File(cacheFolder, hash)
}

/**
 * Esborra les imatges guardades al directori:
 * myapp/data/cache/imageTools
 *
 * La clau es el hash md5 de la url:
 * ej: a2345bacd...= https://stackoverflow.com/image.png
 *
 * @param exceptions: Un arraylist d'absolutepaths que no s'esborraran
 * */
fun clearImageToolsCache(context: Context, exceptions: List<String>? = null) {
    val cacheFolder = File(context.cacheDir, "imageTools")
    // listFiles() is null when the folder is missing, so the loop is skipped.
    cacheFolder.listFiles()?.forEach { cachedFile ->
        if (exceptions?.contains(cachedFile.absolutePath) == true) {
            Log.d("ImageLoadAsync", "Cached file not deleted: $cachedFile")
        } else {
            Log.d("ImageLoadAsync", "Deleting cached file: $cachedFile")
            cachedFile.delete()
        }
    }
}
