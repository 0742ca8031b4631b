package com.alletia.sbaseobjects.tools

import android.util.Log

/**
 * Debug log line under the given tag.
 */
fun dlog(text: String, tag: String) {
    Log.d(tag, text)
}
