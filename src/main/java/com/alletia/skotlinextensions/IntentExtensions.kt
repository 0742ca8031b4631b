/*
 * Helpers for Intent and Bundle extras. Objects are stored as Gson JSON strings and read back into
 * reified types. Bundle readers take a nullable receiver and fall back to defaults, and two
 * loggers render every key into a brace-wrapped string passed to dlog.
 */
package com.alletia.skotlinextensions

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

fun Intent.putJson(key: String, o: Any?) {
    // A null object writes nothing, so an existing value under the key is left as it was.
    o?.let { putExtra(key, Gson().toJson(it)) }
}

@Suppress("LocalVariableName")
inline fun <reified T> Intent.getJson(key: String): T? {
    var data: T? = null

    val json = extras?.getString(key, null) ?: ""

    if (!TextUtils.isEmpty(json)) {
        try {
            val gson = Gson()
            // The anonymous TypeToken subclass keeps the full generic type, for example
            // List<Item>, so Gson can rebuild parameterized collections. A missing or empty string
            // skips parsing, and null is returned.
            data = gson.fromJson(json, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, "Error: ${e.localizedMessage}", e)
        }
    }

    return data
}

fun Bundle?.putJson(key: String, o: Any?) {
    this?.let {
        o?.let {
            this.putString(key, Gson().toJson(it))
        }
    }
}

/**
 * Only these eight primitive-like types are stored. Any other value, including Long or null, is
 * silently ignored, as is a null bundle.
 */
fun Bundle?.put(key: String, item: Any?) {
    when (item) {
        is Int -> this?.putInt(key, item)
        is Double -> this?.putDouble(key, item)
        is Float -> this?.putFloat(key, item)
        is String -> this?.putString(key, item)
        is Byte -> this?.putByte(key, item)
        is Char -> this?.putChar(key, item)
        is Short -> this?.putShort(key, item)
        is Boolean -> this?.putBoolean(key, item)
    }
}

fun Bundle?.getStringExtra(key: String, defaultValue: String): String = this?.getString(key) ?: defaultValue

fun Bundle?.getStringExtra(key: String): String? = this?.getString(key)

fun Bundle?.hasExtra(key: String): Boolean = this?.containsKey(key) ?: false

/**
 * A null bundle, or a bundle without the key, both yield defaultValue.
 */
fun Bundle?.getIntExtra(key: String, defaultValue: Int): Int = this?.getInt(key, defaultValue) ?: defaultValue

fun Bundle?.getBooleanExtra(key: String, defaultValue: Boolean): Boolean = this?.getBoolean(key, defaultValue) ?: defaultValue

/**
 * Same parsing as Intent.getJson, but errors go to elog with a fixed tag.
 */
@Suppress("LocalVariableName")
inline fun <reified T> Bundle?.getJson(key: String): T? {
    var data: T? = null

    val json = this?.getString(key, null) ?: ""

    if (!TextUtils.isEmpty(json)) {
        try {
            val gson = Gson()
            data = gson.fromJson(json, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            elog(e, "IntentExtensions")
        }
    }

    return data
}

fun Bundle?.log(tag: String) {
    // A null bundle logs just "{}".
    val keys = this?.keySet() ?: emptyList()
    buildString {
        append("{")
        for (x in keys) {
            // After the opening brace the length is 1, so a separator goes before every key except
            // the first, for example {a[1], b[2]}.
            if (length > 1) {
                append(", ")
            }
            append(x)
            append("[")
            append(this@log?.get(x).getJson())
            append("]")
        }
        append("}")
    }.dlog(tag)
}

fun Bundle?.simpleLog(tag: String) {
    val keys = this?.keySet() ?: emptyList()
    buildString {
        append("{")
        for (x in keys) {
            if (length > 1) {
                append(", ")
            }
            append(x)
            append("[")
            // Values are appended through their string form, so null values appear as null.
            append(this@simpleLog?.get(x))
            append("]")
        }
        append("}")
    }.dlog(tag)
}

fun Intent?.log(tag: String) = this?.extras.log(tag)

/** Sets the flags needed to start an Activity from outside of an Activity context. */
fun Intent.fromApplication() = apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
