/*
 * Holds logging helpers: warning, info and error writers over android.util.Log, caller tracing
 * that reads frames from a fresh exception's stack trace, and timers that run an action and report
 * how long it took. Caller and timing reports go through dlog, but the timers still return the
 * action's result or the elapsed time.
 */
package com.alletia.skotlinextensions

import android.util.Log

/**
 * Log
 */
fun String.wlog(tag: String) {
    Log.w(tag, this)
}

fun String.ilog(tag: String) {
    Log.i(tag, this)
}

fun Exception.elog(tag: String = "Exception") {
    Log.e(tag, "Error: $message", this)
}

fun Any.elog(exception: Exception) {
    Log.e(this.javaClass.simpleName, "Error: ${exception.message}", exception)
}

/**
 * Wrapping the message in a new Exception gives the log a stack trace captured here, tagged with
 * the receiver's class name.
 */
fun Any.elog(message: String) = elog(Exception(message))

/**
 * Logs the throwable under tag, for callers that have no receiver to take the tag from.
 */
fun elog(e: Throwable, tag: String) {
    Log.e(tag, "Error: ${e.message}", e)
}

fun CharSequence.callerLog(tag: String, steps: List<Int> = listOf(3, 4)) {
    val log: StringBuilder = StringBuilder(this)
    // Index 0 of the trace text is the exception header, so each step picks a frame line counted
    // from there; a step past the end appends the text null.
    val list = Exception("tmp").stackTraceToString().split("\n")
    steps.forEach { step ->
        log.append(" << ")
        log.append(list.getOrNull(step)?.replace("\tat ", ""))
    }
    log.toString().dlog(tag)
}


fun Any.callerLogString(steps: List<Int> = listOf(3, 4)): List<String> {
    val call = mutableListOf<String>()
    val list = Exception("tmp").stackTraceToString().split("\n")
    steps.forEach { step ->
        list.getOrNull(step)?.replace("\tat ", "")?.let { call.add(it) }
    }
    return call
}

fun <T> Any?.time(description: String, warnIfHigherThan: Long = 0, action: () -> T): T {
    val t1 = System.currentTimeMillis()
    val r = action()
    val t2 = System.currentTimeMillis()
    // With the default threshold of 0, every call logs; with 10, an action taking 12 ms logs
    // "desc: 12ms" and one taking 8 ms logs nothing. The tag is the receiver's class name, or
    // Logging for a null receiver.
    if (t2 - t1 >= warnIfHigherThan) {
        "$description: ${t2 - t1}ms".dlog(this?.javaClass?.simpleName ?: "Logging")
    }
    return r
}

fun <T> Any?.timeNanos(description: String, warnIfHigherThan: Long = 0, action: () -> T): T {
    val t1 = System.nanoTime()
    val r = action()
    val t2 = System.nanoTime()
    // The threshold here is in nanoseconds.
    if (t2 - t1 >= warnIfHigherThan) {
        "$description: ${t2 - t1} ns".dlog(this?.javaClass?.simpleName ?: "Logging")
    }
    return r
}

fun Any?.getTime(description: String, warnIfHigherThan: Long = 0, action: () -> Unit): Long {
    val t1 = System.currentTimeMillis()
    action()
    val t2 = System.currentTimeMillis()
    if (t2 - t1 >= warnIfHigherThan) {
        "$description: ${t2 - t1}ms".dlog(this?.javaClass?.simpleName ?: "Logging")
    }
    // Returns the elapsed milliseconds instead of a result, because action returns Unit.
    return t2 - t1
}

fun Any?.getTimeNanos(description: String, warnIfHigherThan: Long = 0, action: () -> Unit): Long {
    val t1 = System.nanoTime()
    action()
    val t2 = System.nanoTime()
    if (t2 - t1 >= warnIfHigherThan) {
        "$description: ${t2 - t1} ns".dlog(this?.javaClass?.simpleName ?: "Logging")
    }
    return t2 - t1
}

fun <T> Any?.timeDebug(description: String, action: () -> T): T {
    System.currentTimeMillis()
    val r = action()
    System.currentTimeMillis()
    return r
}

// Debug logging is a no-op
fun CharSequence.dlog(tag: String) {
}

fun String.dlog(tag: String) {
}

/**
 * Two-argument forms of the receiver ones: dlog(text, tag) as text.dlog(tag), and dlog(obj, text)
 * as obj.dlog(text), which takes the tag from obj's class.
 */
@JvmName("dlogWithTag")
fun dlog(text: String, tag: String) = text.dlog(tag)

@JvmName("dlogFrom")
fun dlog(obj: Any?, text: String) = obj.dlog(text)
