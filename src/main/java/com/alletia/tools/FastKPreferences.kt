package com.alletia.tools

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * Small key/value store over a private SharedPreferences file. Objects are kept as Gson JSON.
 */
open class FastKPreferences(context: Context, name: String) {

    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun put(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    /**
     * Stores value as JSON; null removes the key, so contains(key) becomes false.
     */
    fun putJson(key: String, value: Any?) {
        if (value == null) {
            preferences.edit().remove(key).apply()
        } else {
            preferences.edit().putString(key, Gson().toJson(value)).apply()
        }
    }

    fun contains(key: String): Boolean = preferences.contains(key)
}
