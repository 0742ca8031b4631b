/*
 * Wraps the Accompanist swipe-refresh indicator so each caller gets the same spinner, passing the
 * refresh state and trigger distance through unchanged.
 */
package com.alletia.gdp

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue

@Composable
fun SwipeIndicator(
    state: SwipeRefreshState,
    refreshTriggerDistance: Dp
) =
    SwipeRefreshIndicator(
        state = state,
        refreshTriggerDistance = refreshTriggerDistance,
        contentColor = gdpMarineBlue
    )
