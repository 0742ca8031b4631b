/*
 * Builds a dashed or dotted outline: the width is split into equal cells about `step` wide, and
 * each cell holds a full-height rectangle starting at the cell's left edge, all added to one
 * generic path.
 */
package com.alletia.scomposecomponents.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.roundToInt

data class DottedShape(
    val step: Dp,
    val ratio: Float = 0.5f
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline.Generic {
        val path = Path()
        val stepPx = with(density) { step.toPx() }
        // Rounding picks the cell count, e.g. width 100 px with a 30 px step gives 3.33, so 3
        // cells.
        val count = (size.width / stepPx).roundToInt()
        // Cells are resized so they span the width exactly: 100 / 3 ≈ 33.3 px each.
        val itemWidth = size.width / count
        // With ratio 0.5, each bar is about 16.7 px wide and the rest of its cell is a gap.
        val itemSize = Size(itemWidth * ratio, size.height)

        repeat(count) { index ->
            val rect =
                Rect(Offset(x = index * itemWidth, y = 0f), itemSize)
            path.addRect(rect)
        }
        path.close()
        return Outline.Generic(path)
    }
}
