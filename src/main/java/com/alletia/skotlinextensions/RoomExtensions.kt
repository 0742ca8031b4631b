/*
 * Adds a Room query callback that verbose-logs each query and, when non-empty, its arguments,
 * under the given tag or "RoomQuery", returning the same builder for chaining.
 */
package com.alletia.skotlinextensions

import android.util.Log
import androidx.room.RoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

fun <T : RoomDatabase> RoomDatabase.Builder<T>.enableLogging(
    tag: String? = null,
    onlyOnDebug: Boolean = true
): RoomDatabase.Builder<T> {
    if (!onlyOnDebug) {
        // The callback runs on the IO dispatcher's executor.
        this.setQueryCallback({ query, arguments ->
            Log.v(tag ?: "RoomQuery", "Room query: $query")
            if (arguments.isNotEmpty()) {
                Log.v(tag ?: "RoomQuery", "With arguments: $arguments")
            }
        }, Dispatchers.IO.asExecutor())
    }
    return this
}
