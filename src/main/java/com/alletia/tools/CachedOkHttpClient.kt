package com.alletia.tools

import android.content.Context
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File

private var cachedOkHttpClient: OkHttpClient? = null

/**
 * Builds the shared OkHttpClient with a disk cache of maxSize bytes in the app's cache folder.
 * Only the first call builds it; later calls keep the first client.
 */
@Synchronized
fun initCachedOkHttpClient(context: Context, maxSize: Long = 250L * 1024L * 1024L) {
    if (cachedOkHttpClient == null) {
        cachedOkHttpClient = OkHttpClient.Builder()
            .cache(Cache(File(context.applicationContext.cacheDir, "http_cache"), maxSize))
            .build()
    }
}

fun getCachedOkHttpClient(context: Context): OkHttpClient {
    initCachedOkHttpClient(context)
    return getCachedOkHttpClient()
}

/**
 * The shared client; before initCachedOkHttpClient ran, a client without disk cache.
 */
@Synchronized
fun getCachedOkHttpClient(): OkHttpClient {
    return cachedOkHttpClient ?: OkHttpClient().also { cachedOkHttpClient = it }
}
