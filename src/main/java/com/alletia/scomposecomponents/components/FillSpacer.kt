/*
 * Spacer helpers for Column and Row: a fixed gap when a size is given, otherwise a weighted spacer
 * that takes up the free space.
 */
package com.alletia.scomposecomponents.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Without height, weight(1f) takes the leftover height, split with any other weighted children.
 */
@Composable
fun ColumnScope.FillSpacer(
    height: Dp? = null,
    modifier: Modifier = Modifier
) {
    if (height != null) {
        Spacer(modifier = modifier.height(height))
    } else {
        Spacer(modifier = modifier.weight(1f))
    }
}

/**
 * Same rule as the Column version, along the width.
 */
@Composable
fun RowScope.FillSpacer(
    width: Dp? = null,
    modifier: Modifier = Modifier
) {
    if (width != null) {
        Spacer(modifier = modifier.width(width))
    } else {
        Spacer(modifier = modifier.weight(1f))
    }
}

/**
 * Outside Row or Column scope weight is unavailable, so a height is required.
 */
@Composable
fun FillSpacer(
    height: Dp,
    modifier: Modifier = Modifier
) {
    Spacer(modifier = modifier.height(height))
}
