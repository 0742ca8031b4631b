/*
 * Keeps the signed-in profile, email, forced language and search history in one lazily created
 * preferences store, exposed through companion properties. The profile and the history are stored
 * as JSON text and parsed with Gson on every read; if parsing fails, the error is logged and the
 * read returns null or an empty list. Each setter also pushes its new value into a Compose
 * MutableState, so screens that observe those states recompose. Setting the profile to null also
 * clears the basket token and table.
 */
package com.alletia.gdp.objects

import android.app.Activity
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.model.Profile
import com.alletia.skotlinextensions.json
import com.alletia.tools.FastKPreferences
import com.alletia.scomposecomponents.components.configAppLanguage
import java.util.Locale

class GdpPreferences : FastKPreferences(GdpApplication.app, "gdp_preferences"){

    companion object{
        private val prefs by lazy { GdpPreferences() }

        private val profile: String
            get() = prefs.getString("profile", null) ?: ""

        var email: String
            get() = prefs.getString("email") ?: ""
            set(value) { prefs.put("email", value) }

        var currentProfile: Profile?
            get() = if (profile.isNotEmpty()) {
                try {
                    val listType = object : TypeToken<Profile>() {}.type
                    Gson().fromJson(profile, listType)
                } catch (e: Exception) {
                    Log.e(prefs.javaClass.simpleName, "Error: ${e.localizedMessage}", e)
                    null
                }
            } else null
            set(value) {
                prefs.putJson("profile", value)
                email = value?.email ?: ""

                // Signing out (a null profile) also drops the basket token and table.
                if (value == null) {
                    GdpBasketPreferences.cartToken = ""
                    GdpBasketPreferences.cartTable = null
                }

                // Both states are refreshed after the write, so observers see the stored result.
                mutableIsLoggedIn.value = isLoggedIn()
                mutableProfile.value = value.json
            }

        /**
         * Login depends only on whether the key exists, not on whether its JSON parses.
         */
        fun isLoggedIn() = prefs.contains("profile")



        // ---------------------- Language/Locale ----------------------

        var forcedLang: String
            get() {
                val lang = prefs.getString("forcedLanguage")
                // With no stored choice, the device language is used, e.g. "fr" on a French-locale
                // device.
                return lang ?: Locale.getDefault().language
            }
            set(value) {
                prefs.put("forcedLanguage", value)
                mutableLanguge.value = value
            }

        fun Activity.initAppLanguage(newLanguage: String? = null) {
            Log.d("Locale", "Init app language: $newLanguage")
            newLanguage?.let {
                forcedLang = it
            }

            // Runs even when newLanguage is null, so the stored or device language is applied
            // again.
            configAppLanguage(forcedLang)
        }


        // ---------------------- Search History ----------------------

        private var searchHistory: List<String>
            get() = if (searchHistoryString.isNotEmpty()) {
                try {
                    val listType = object : TypeToken<List<String>>() {}.type
                    Gson().fromJson(searchHistoryString, listType)
                } catch (e: Exception) {
                    Log.e(prefs.javaClass.simpleName, "Error: ${e.localizedMessage}", e)
                    ArrayList<String>()
                }
            } else ArrayList()
            set(value) {
                prefs.putJson("search_history", value)
                mutableSearchHistory.value = value
            }

        private val searchHistoryString: String
            get() = prefs.getString("search_history", null) ?: ""

        fun addToSearchHistory(query: String) {
            val history: MutableList<String> = searchHistory.toMutableList()
            // Moves a repeated query to the front instead of storing it twice: adding "b" to [a,
            // b, c] gives [b, a, c].
            if (history.contains(query)) history.remove(query)
            history.add(0, query)
            // Caps the list at 10 entries by dropping the oldest ones from the end.
            while (history.size > 10) history.removeAt(history.lastIndex)
            searchHistory = history
        }

        fun removeFromSearchHistory(query: String) {
            val history: MutableList<String> = searchHistory.toMutableList()
            if (history.contains(query)) history.remove(query)
            searchHistory = history
        }


        // ---------------------- States ----------------------

        val mutableIsLoggedIn by lazy { mutableStateOf(isLoggedIn()) }

        /**
         * Unlike the lazy states, this one is created when the companion is initialised, so the
         * profile is read and parsed at that point.
         */
        val mutableProfile = mutableStateOf(currentProfile.json)

        val mutableLanguge by lazy { mutableStateOf(forcedLang) }

        val mutableSearchHistory by lazy { mutableStateOf(searchHistory) }
    }
}
