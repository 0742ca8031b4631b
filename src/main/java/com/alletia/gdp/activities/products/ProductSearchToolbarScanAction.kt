/*
 * Starts scanning from the toolbar. It drops text focus, then 250 ms later on the main thread
 * resets scanSuccessful and raises isScanning.
 */
package com.alletia.gdp.activities.products

import android.os.Handler
import android.os.Looper
import androidx.compose.ui.focus.FocusManager

internal class ProductSearchToolbarScanAction(
    private val focusManager: FocusManager,
    private val viewModel: ProductSearchModel,
) : () -> Unit {
    override fun invoke() {
        // Passing true forces focus off even when the focused node would keep it.
        focusManager.clearFocus(true)

        Handler(Looper.getMainLooper())
            .postDelayed({
                viewModel.scanSuccessful = false
                viewModel.isScanning.value = true
            }, 250)
        return
    }
}
