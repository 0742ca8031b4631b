/*
 * Builds a screen wake lock from the power service, choosing its level by API version and adding
 * wake-up and after-release flags when asked.
 */
package com.alletia.skotlinextensions

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.PowerManager

val Context.powerManager: PowerManager
    get() = getSystemService(Context.POWER_SERVICE) as PowerManager

@SuppressLint("WakelockTimeout")
fun Context.newWakeLock(
    wakeUp: Boolean = true,
    onAfterRelease: Boolean = false,
    tag: String = "wakelock_${System.currentTimeMillis()}"
): PowerManager.WakeLock {
    // On API 23 and above the lock is bright; below it, dim.
    var flags = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> PowerManager.SCREEN_BRIGHT_WAKE_LOCK
        else -> PowerManager.SCREEN_DIM_WAKE_LOCK
    }
    // The options are OR-ed onto the level, so both can combine.
    if (wakeUp) flags = flags or PowerManager.ACQUIRE_CAUSES_WAKEUP
    if (onAfterRelease) flags = flags or PowerManager.ON_AFTER_RELEASE

    // Each call without a tag gets a new default tag from the current milliseconds.
    return powerManager.newWakeLock(flags, tag)
}
