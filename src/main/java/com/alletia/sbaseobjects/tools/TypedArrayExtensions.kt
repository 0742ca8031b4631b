package com.alletia.sbaseobjects.tools

import android.content.Context
import android.content.res.TypedArray
import android.util.Log
import android.util.TypedValue
import androidx.core.content.ContextCompat

/*
 * Attribute readers for the views' obtainStyledAttributes loops. Each returns null (or the given
 * default) when the attribute is absent or cannot be read; a value left as an unresolved
 * resource reference is resolved through the context.
 */

private const val TAG = "TypedArrayExtensions"

private fun TypedArray.referenceId(index: Int): Int? =
    peekValue(index)?.takeIf { it.type == TypedValue.TYPE_REFERENCE }?.resourceId

private inline fun <T> TypedArray.read(index: Int, block: () -> T): T? {
    if (!hasValue(index)) return null
    return try {
        block()
    } catch (e: Exception) {
        Log.e(TAG, "Error reading attribute $index: ${e.localizedMessage}", e)
        null
    }
}

fun TypedArray.color(context: Context, index: Int): Int? = read(index) {
    referenceId(index)?.let { ContextCompat.getColor(context, it) } ?: getColor(index, 0)
}

fun TypedArray.int_(context: Context, index: Int): Int? = read(index) {
    referenceId(index)?.let { context.resources.getInteger(it) } ?: getInt(index, 0)
}

fun TypedArray.dimenPixelSize(context: Context, index: Int): Int? = read(index) {
    referenceId(index)?.let { context.resources.getDimensionPixelSize(it) } ?: getDimensionPixelSize(index, 0)
}

fun TypedArray.dimen(context: Context, index: Int): Float? = read(index) {
    referenceId(index)?.let { context.resources.getDimension(it) } ?: getDimension(index, 0f)
}

fun TypedArray.boolean_(context: Context, index: Int, default: Boolean): Boolean = read(index) {
    referenceId(index)?.let { context.resources.getBoolean(it) } ?: getBoolean(index, default)
} ?: default

fun TypedArray.float_(index: Int, default: Float): Float = read(index) {
    getFloat(index, default)
} ?: default

fun TypedArray.reference(context: Context, index: Int): Int? = read(index) {
    getResourceId(index, 0).takeIf { it != 0 }
}

fun TypedArray.string(context: Context, index: Int): String? = read(index) {
    referenceId(index)?.let { context.getString(it) } ?: getString(index)
}
