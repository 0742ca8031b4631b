/*
 * Stores three composables for the city selection screen in mutable JVM fields, and each has a
 * getter that returns the current field value. The refresh indicator fits a SwipeRefresh indicator
 * slot that supplies state and trigger distance. The toolbar fits a no-argument topBar slot, and
 * the sample content fits a Scaffold content slot that receives padding. The sample hands
 * CitySelectContent a state remembered as refreshing, so the list appears mid-refresh.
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
import com.alletia.gdp.datamanager.responses.City

/**
 * Shared composable lambdas for the city selection screen, created once and reused.
 */
object CitySelectActivityLambdas {
    /**
     * Pull-to-refresh indicator that scales with the drag and uses the marine blue theme colour;
     * state and trigger distance come from the caller.
     */
    @kotlin.jvm.JvmField
    internal var refreshIndicator: @Composable (SwipeRefreshState, Dp) -> Unit =
            @Composable { state: SwipeRefreshState, refreshTriggerDistance: Dp ->
                SwipeRefreshIndicator(state = state, refreshTriggerDistance = refreshTriggerDistance, scale = true,
                        contentColor = gdpMarineBlue)
            }

    /**
     * Toolbar with back icon and a fixed title string.
     */
    @kotlin.jvm.JvmField
    internal var toolbar: @Composable () -> Unit = composableLambdaInstance(
            -985535676,
            false,
            @Composable {
                // The title is a hard-coded literal, not a string resource, so it stays the same
                // whatever the device locale.
                GdpToolbar(R.drawable.nav_back, "Lista de paises")
            }
    ) as @Composable () -> Unit

    /**
     * Renders the content with a refreshing state and two fixed cities; the padding argument is
     * ignored.
     */
    @kotlin.jvm.JvmField
    internal var sampleContent: @Composable (PaddingValues) -> Unit =
            @Composable { padding: PaddingValues ->
                CitySelectContent(rememberSwipeRefreshState(true), listOf(City("España"), City("Andorra")))
            }

    /**
     * Each getter returns whatever its field holds when called, so reassigning a field changes
     * what later callers get.
     */
    internal fun getRefreshIndicator() = refreshIndicator

    internal fun getToolbar() = toolbar

    internal fun getSampleContent() = sampleContent
}
