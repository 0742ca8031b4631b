/*
 * Draws a scrollbar thumb on top of a lazy list and fades it in while a scroll is in progress.
 * composed keeps one animated alpha per element, and the draw pass reads it along with the list's
 * layout info.
 */
package com.alletia.scomposecomponents.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun Modifier.simpleVerticalScrollbar(
    state: LazyListState,
    width: Dp = 8.dp,
    color: Color,
): Modifier = composed {

    // Fades in over 150 ms when scrolling starts and out over 500 ms after it stops.
    val alpha by animateFloatAsState(
        targetValue = if (state.isScrollInProgress) 1f else 0f,
        animationSpec = tween(durationMillis = if (state.isScrollInProgress) 150 else 500)
    )

    drawWithContent {
        drawContent()

        val firstVisibleElementIndex =
            state.layoutInfo.visibleItemsInfo.firstOrNull()?.index

        val needDrawScrollbar = state.isScrollInProgress || alpha > 0.0f

        // A null index means no item is visible, which also avoids dividing by a zero item count.
        if (needDrawScrollbar && firstVisibleElementIndex != null) {

            // Every item is treated as the same height. For example, 1000px and 50 items give 20px
            // each, so first index 10 with 5 visible items puts a 100px thumb at y 200.
            val elementHeight =
                this.size.height / state.layoutInfo.totalItemsCount

            val scrollbarOffsetY = firstVisibleElementIndex * elementHeight
            val scrollbarHeight = state.layoutInfo.visibleItemsInfo.size * elementHeight

            drawRect(
                color = color,
                topLeft = Offset(this.size.width - width.toPx(), scrollbarOffsetY),
                size = Size(width.toPx(), scrollbarHeight),
                alpha = alpha
            )
        }
    }
}
