/*
 * Supplies ready-made composable lambdas for a pull-to-refresh indicator tinted marine blue and
 * for a row-scoped toolbar cart button.
 */
package com.alletia.gdp.activities.invoices

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpToolbarCartButton

object InvoiceHistoricActivityComposables {

    /**
     * Forwards state and trigger distance unchanged, matching SwipeRefresh's indicator slot; scale
     * = true makes the indicator grow as the user pulls.
     */
    val swipeRefreshIndicator: @Composable (
        state: SwipeRefreshState,
        refreshTriggerDistance: Dp
    ) -> Unit = { state, refreshTriggerDistance ->
        SwipeRefreshIndicator(
            state = state,
            refreshTriggerDistance = refreshTriggerDistance,
            scale = true,
            contentColor = gdpMarineBlue
        )
    }

    /**
     * The RowScope receiver lets it fill Row-based toolbar action slots, though the scope itself
     * goes unused.
     */
    val cartButton: @Composable RowScope.() -> Unit = {
        GdpToolbarCartButton()
    }
}
