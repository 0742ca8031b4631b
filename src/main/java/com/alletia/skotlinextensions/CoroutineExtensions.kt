package com.alletia.skotlinextensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs action on an IO thread in a scope of its own, so it can be called outside any coroutine.
 * The returned Job cancels it.
 */
fun background(action: suspend CoroutineScope.() -> Unit): Job =
    CoroutineScope(Dispatchers.IO).launch(block = action)

/**
 * Same as background, for callers that have no use for the Job.
 */
fun backgroundUnit(action: suspend CoroutineScope.() -> Unit) {
    background(action)
}

/**
 * Posts action to the main thread as a child of this scope, so it does not run if the scope was
 * cancelled first.
 */
fun CoroutineScope.main(action: () -> Unit): Job = launch(Dispatchers.Main) { action() }
