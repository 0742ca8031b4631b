/*
 * A shared singleton that accepts an intent and returns without adding extras or flags.
 */
package com.alletia.gdp

import android.content.Intent

/**
 * Leaves the intent unchanged, adding no extras before launch.
 */
object MainViewSearchIntentNoExtras : (Intent) -> Unit {
    override fun invoke(intent: Intent) = Unit
}
