/*
 * Decodes JSON stored under a Bundle key into a reified type via Gson, with a TypeToken keeping
 * generic type arguments.
 */
package com.alletia.sbaseobjects

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

private inline fun <reified T : Any> Gson.fromJson(json: String) =
    this.fromJson<T>(json, object : TypeToken<T>() {}.type)

private inline fun <reified T : Any> Bundle?.getJson(key: String): T? {
    var obj: T? = null
    val json = this?.getString(key, null) ?: ""
    if (!TextUtils.isEmpty(json)) {
        try {
            val gson = Gson()
            obj = gson.fromJson(json)
        } catch (ex: Exception) {
            Log.e("IntentExtensions", "Error: ${ex.localizedMessage}", ex)
        }
    }
    return obj
}
