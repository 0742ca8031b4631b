/*
 * Runs the profile sync to completion first, then hands onDone to scope.main.
 */
package com.alletia.gdp.datamanager

import com.alletia.skotlinextensions.main
import kotlinx.coroutines.CoroutineScope

internal fun profileCoroutine(scope: CoroutineScope, onDone: () -> Unit) {
    Datamanager.syncProfile()
    scope.main { onDone() }
}
