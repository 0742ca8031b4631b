/*
 * Picks the language code for a request once, at construction: the forced preference is kept if it
 * is one of nine accepted codes, otherwise it is logged and replaced by Spanish.
 */
package com.alletia.gdp.datamanager.requests.base

import com.alletia.gdp.objects.GdpPreferences
import com.alletia.skotlinextensions.dlog

/**
 * GdpParamsLang base.
 *
 * Parent for GdpParams that need lang parameter.
 */
open class GdpParamsLang {

    var lang: String

    init {
        // Matching is exact, so "EN" or "en-gb" falls back to "es".
        lang = when (val appLang = GdpPreferences.forcedLang) {
            "en",
            "es",
            "ca",
            "it",
            "fr",
            "de",
            "pt",
            "nl",
            "en-us" -> appLang
            else -> {
                dlog(this, "Lang not found: [$appLang]")
                "es"
            }
        }
    }
}
