/*
 * Holds the country selection screen's refresh indicator, toolbar and sample content as mutable
 * JVM fields, each read back through a getter. The indicator matches the SwipeRefresh indicator
 * slot and the toolbar matches a no-argument topBar slot. The sample content matches a content
 * slot that takes padding. The sample starts in the refreshing state and builds each Country
 * through its four-argument constructor.
 */
package com.alletia.gdp.activities

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.model.Country

/**
 * Shared composable lambdas for the country selection screen, created once and reused.
 */
object CountrySelectActivityLambdas {
    /**
     * Same scaled marine blue refresh indicator as the city list; state and trigger distance are
     * passed through.
     */
    @kotlin.jvm.JvmField
    internal var refreshIndicator: @Composable (SwipeRefreshState, Dp) -> Unit =
            @Composable { state: SwipeRefreshState, refreshTriggerDistance: Dp ->
                SwipeRefreshIndicator(state = state, refreshTriggerDistance = refreshTriggerDistance, scale = true,
                        contentColor = gdpMarineBlue)
            }

    /**
     * Toolbar with back icon and a fixed title.
     */
    @kotlin.jvm.JvmField
    internal var toolbar: @Composable () -> Unit = composableLambdaInstance(
            -985536208,
            false,
            @Composable {
                // The title is a fixed literal rather than a resource lookup, so it does not
                // change with the locale.
                GdpToolbar(R.drawable.nav_back, "Lista de paises")
            }
    ) as @Composable () -> Unit

    /**
     * Content shown as refreshing with two countries whose numeric field is 0 and whose other text
     * fields are empty; padding is ignored.
     */
    @kotlin.jvm.JvmField
    internal var sampleContent: @Composable (PaddingValues) -> Unit =
            @Composable { padding: PaddingValues ->
                CountrySelectContent(rememberSwipeRefreshState(true),
                        listOf(Country(0, "", "España", ""), Country(0, "", "Andorra", "")))
            }

    /**
     * Returns the value refreshIndicator holds at call time. The two getters below work the same
     * way for their fields.
     */
    internal fun getRefreshIndicator() = refreshIndicator

    internal fun getToolbar() = toolbar

    internal fun getSampleContent() = sampleContent
}
