@file:JvmName("GdpPreferencesKt")

package com.alletia.gdp.objects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalInspectionMode

/**
 * True if user is logged, false otherwise. (Compose remember)
 */
@Composable
fun getRememberIsLoggedIn(defaultValue: Boolean = true) =
    if (LocalInspectionMode.current) mutableStateOf(defaultValue)
    else remember { GdpPreferences.mutableIsLoggedIn }


/**
 * Current Profile in Json. (Compose remember)
 */
@Composable
fun getRememberProfile(defaultValue: String = "") =
    if (LocalInspectionMode.current) mutableStateOf(defaultValue)
    else remember { GdpPreferences.mutableProfile }


/**
 * Current language. (Compose remember)
 */
@Composable
fun getRememberLanguage() =
    remember { GdpPreferences.mutableLanguge }

/**
 * Current search history. (Compose remember)
 */
@Composable
fun getRememberSearchHistory() =
    remember { GdpPreferences.mutableSearchHistory }
