/*
 * Holds a multiple-permission launcher and its permission list, and stores the callback that
 * should receive the result before launching the request; an empty list skips the launcher and
 * reports success at once.
 */
package com.alletia.skotlinextensions

import androidx.activity.result.ActivityResultLauncher

data class PermissionContractListener(
    var launcher: ActivityResultLauncher<Array<String>>,
    var permissions: List<String>,
    var onReady: (Boolean) -> Unit = { _ -> }
) {
    fun request(onReady: (Boolean) -> Unit) {
        this.onReady = onReady
        if (permissions.isEmpty()) onReady(true)
        else launcher.launch(permissions.toTypedArray())
    }

    fun requestGranted(onGranted: () -> Unit) {
        // Only a true result reaches onGranted; false is silently dropped.
        this.onReady = { strRequested ->
            if (strRequested) onGranted()
        }
        if (permissions.isEmpty()) onGranted()
        else launcher.launch(permissions.toTypedArray())
    }
}
