/*
 * Wraps work in try/catch with error logging tagged by the receiver's class simple name, and
 * converts objects to and from JSON through Gson or the shared getMoshi() instance. Failures are
 * logged and turned into null or an empty string instead of propagating to the caller.
 */
package com.alletia.skotlinextensions

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.alletia.tools.getMoshi
import com.squareup.moshi.JsonAdapter

/**
 * Returns the action's result, or null when it throws an Exception; extraLog, if given, is logged
 * before the exception itself.
 */
inline fun <T : Any?> Any?.tc(extraLog: String? = null, action: () -> T?) = try {
    action()
} catch (e: Exception) {
    extraLog?.let { Log.e(this?.javaClass?.simpleName ?: "Unknown", it) }
    elog(e, this?.javaClass?.simpleName ?: "Unknown")
    null
}

fun Any?.dlog(text: String) {
    var tag: String? = this?.javaClass?.simpleName
    try {
        if (tag.isNullOrEmpty())
            // Falls back to the last dot-separated segment of the full class name, e.g.
            // "com.x.Outer$1" gives "Outer$1".
            tag = this?.javaClass?.name.run {
                if (! isNullOrEmpty()) this!!.split(".").last()
                else this
            }
    } catch (e: Exception) {
        elog(e, this?.javaClass?.simpleName ?: "Unknown")
    }
    Log.d(tag ?: "Unknown", text)
}

fun Any?.getJson(): String {
    return try {
        Gson().toJson(this)
    } catch (e: Exception) {
        elog(e, this?.javaClass?.simpleName ?: "Unknown")
        ""
    }
}

/**
 * Property form of getJson().
 */
val Any?.json: String
    @JvmName("json") get() = getJson()

fun Any?.getMoshiJson(): String {
    return try {
        // Moshi serializes against Any; if that throws, the Gson output is returned instead.
        getMoshi().adapter(Any::class.java).toJson(this)
    } catch (e: Exception) {
        Gson().toJson(this)
    }
}

fun Any?.getPrettyJson(): String {
    return GsonBuilder().setPrettyPrinting().create().toJson(this)
}

/**
 * Null or empty input gives null without parsing; the Gson branch keeps T's generic arguments
 * through TypeToken, while the Moshi branch uses only the erased class.
 */
inline fun <reified T : Any> String?.fromJson(useMoshi: Boolean = false): T? = try {
    if (TextUtils.isEmpty(this)) null
    else if (useMoshi) getMoshi().adapter(T::class.java).fromJson(this!!)
    else Gson().fromJson(this!!, object : TypeToken<T>() {}
        .type)
} catch (e: Exception) {
    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
    null
}

inline fun <reified T : Any> String?.fromJsonMoshi(): T? = try {
    if (TextUtils.isEmpty(this)) null
    else getMoshi().adapter(T::class.java).fromJson(this!!)
} catch (e: Exception) {
    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
    null
}

inline fun <reified T : Any> T.getMoshiAdapter(): JsonAdapter<T> = getMoshi().adapter(T::class.java)

inline fun Any?.tryCatch(action: () -> Unit) {
    try {
        action()
    } catch (e: Exception) {
        elog(e, this?.javaClass?.simpleName ?: "Unknown")
    }
}
