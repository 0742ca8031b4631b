/*
 * Builds a text report of memory use for the JVM heap, and optionally for the native heap. Each
 * report line has a 20-cell bar plus used, total and free megabytes. Each line is passed to dlog
 * as soon as it is built, and the lines are returned joined by a newline.
 */
package com.alletia.skotlinextensions

import android.os.Debug
import kotlin.math.roundToInt

fun Any.logMemory(withNative: Boolean = false): String {
    val free = Runtime.getRuntime().freeMemory()
    val total = Runtime.getRuntime().totalMemory()
    val used = total - free

    val barSize = 20
    // Filled cells are used over total, scaled to 20 and rounded: 30 MB used of 120 MB gives 0.25
    // × 20 = 5 equals signs, then 15 spaces.
    val completed = ((used.toDouble() / total.toDouble()) * barSize.toDouble()).roundToInt()
    var logMessage: String
    val freeMemoryLog: StringBuilder = StringBuilder()

    if (withNative) {
        // Seven spaces match the width of "Native ", so the brackets of both bars line up.
        freeMemoryLog.append("       ")
    }

    freeMemoryLog.append("Memory [")
    for (i in 1..barSize) {
        freeMemoryLog.append(
            if (i <= completed) {
                "="
            } else {
                " "
            }
        )
    }

    logMessage = freeMemoryLog.append(
            "] ${round(used.bytesToMegabytes(), 2)}MB / ${
                round(
                    total.bytesToMegabytes(),
                    2
                )
            }MB (Free: ${round(free.bytesToMegabytes(), 2)}MB)"
    ).toString().also {
        dlog(it)
    }


    if (withNative) {
        val allocated = Debug.getNativeHeapAllocatedSize()
        val free = Debug.getNativeHeapSize()
        val total = Debug.getNativeHeapFreeSize()

        // Here the fill ratio is allocated native bytes over getNativeHeapSize, and the Free
        // figure shows getNativeHeapFreeSize.
        val completed =
            ((allocated.toDouble() / free.toDouble()) * barSize.toDouble()).roundToInt()
        val freeNativeMemoryLog: StringBuilder = StringBuilder()

        freeNativeMemoryLog.append("Native Memory [")
        for (i in 1..barSize) {
            freeNativeMemoryLog.append(
                if (i <= completed) {
                    "="
                } else {
                    " "
                }
            )
        }

        freeNativeMemoryLog.append(
            "] ${
                round(
                    allocated.bytesToMegabytes(),
                    2
                )
            }MB / ${round(free.bytesToMegabytes(), 2)}MB (Free: ${
                round(
                    total.bytesToMegabytes(), 2
                )
            }MB)"
        ).toString().also { nativeLog ->
            dlog(nativeLog)
            logMessage += "\n$nativeLog"
        }
    }

    return logMessage
}

/**
 * Divides by 1,048,576, so 5,242,880 bytes gives 5.0.
 */
fun Long.bytesToMegabytes() = this / (1024.0 * 1024.0)
