/*
 * Each call returns a new MutableState that starts at false, so callers never share one flag.
 */
package com.alletia.gdp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MainPreviewDoNotShowRationale : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}
