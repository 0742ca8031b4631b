/*
 * Holds a corner type and size, defaulting to NONE and 0.dp.
 */
package com.alletia.scomposecomponents.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class ShapeCorner(val type: CornerType = CornerType.NONE, val size: Dp = 0.dp)
