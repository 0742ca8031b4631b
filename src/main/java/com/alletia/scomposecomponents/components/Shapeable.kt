/*
 * Builds a custom outline from a ShapeDecoration by tracing one path clockwise around the bounds:
 * top start, top end, middle of the end side, bottom end, bottom start, then middle of the start
 * side. Each when block adds the segments for one point and continues from the point the block
 * before it left, so the order of the blocks fixes the shape. Sizes are converted from dp to
 * pixels once, before tracing starts.
 */
package com.alletia.scomposecomponents.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * [Shape] to customize the box
 *
 * @param decoration The decoration that the shape will have
 */
class Shapeable(
    private val decoration: ShapeDecoration
) : Shape {

    /**
     * Every value below is in pixels of the given size. layoutDirection is not read, so start is
     * always the left edge.
     */
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {

        // Multiplying the dp value by density gives pixels, so 16.dp at density 2 is 32px. For
        // ROUNDED this is the side of the arc's bounding square, giving a radius of 16px. For CUT
        // it is the length cut from each edge.
        val topStart = decoration.topStart.size.value * density.density
        val topEnd = decoration.topEnd.size.value * density.density
        val bottomEnd = decoration.bottomEnd.size.value * density.density
        val bottomStart = decoration.bottomStart.size.value * density.density
        val middleStart = decoration.middleStart.size.value * density.density
        val middleEnd = decoration.middleEnd.size.value * density.density
        val middlePosition = decoration.middlePosition

        val path = Path()
        when (decoration.topStart.type) {
            CornerType.ROUNDED -> {
                // Sweeping 90 degrees from 180 runs from the left side of the corner square up to
                // its top.
                path.arcTo(Rect(Offset.Zero, Size(topStart, topStart)), 180f, 90f, false)
            }

            CornerType.CUT -> {
                path.moveTo(0f, topStart)
                path.lineTo(topStart, 0f)
            }

            // NONE leaves the corner square, whatever its size.
            CornerType.NONE -> path.moveTo(0f, 0f)
        }

        when (decoration.topEnd.type) {
            CornerType.ROUNDED -> {
                // This arc runs from the top (270) to the right side (0) of the top-right square.
                // arcTo joins it to the previous point with a straight line, which forms the top
                // edge.
                path.arcTo(
                    Rect(Offset(size.width - topEnd, 0f), Size(topEnd, topEnd)),
                    270f,
                    90f,
                    false
                )
            }

            CornerType.CUT -> {
                path.lineTo(size.width - topEnd, 0f)
                path.lineTo(size.width, topEnd)
            }

            CornerType.NONE -> path.lineTo(size.width, 0f)
        }

        // The middle point sits at y = height × middlePosition, so a value of 0.5 with a 200px
        // height gives y = 100.
        when (decoration.middleEnd.type) {
            CornerType.ROUNDED -> {
                // The square is centred on the side point. A sweep of -180 from its top runs
                // counterclockwise through its left side, so the semicircle bites into the shape
                // instead of bulging out.
                path.arcTo(
                    Rect(
                        Offset(
                            size.width - (middleEnd / 2),
                            size.height * middlePosition - (middleEnd / 2)
                        ),
                        Size(middleEnd, middleEnd)
                    ),
                    270f,
                    -180f,
                    false
                )
            }

            CornerType.CUT -> {
                // The notch is centred at middlePosition, as in the rounded case.
                path.lineTo(size.width, size.height * middlePosition - middleEnd)
                // With height 200, middlePosition 0.5 and middleEnd 20px, the points are (width,
                // 80), (width - 20, 100) and (width, 120). This makes a V as deep as the size and
                // twice as tall.
                path.lineTo(size.width - middleEnd, size.height * middlePosition)
                path.lineTo(size.width, size.height * middlePosition + middleEnd)
            }

            CornerType.NONE -> path.lineTo(size.width, size.height * middlePosition)
        }

        when (decoration.bottomEnd.type) {
            CornerType.ROUNDED -> {
                // Arc from the right side (0) to the bottom (90) of the bottom-right square.
                path.arcTo(
                    Rect(
                        Offset(size.width - bottomEnd, size.height - bottomEnd),
                        Size(bottomEnd, bottomEnd)
                    ),
                    0f,
                    90f,
                    false
                )
            }

            CornerType.CUT -> {
                path.lineTo(size.width, size.height - bottomEnd)
                path.lineTo(size.width - bottomEnd, size.height)
            }

            CornerType.NONE -> path.lineTo(size.width, size.height)
        }

        when (decoration.bottomStart.type) {
            CornerType.ROUNDED -> {
                // Arc from the bottom (90) to the left side (180) of the bottom-left square.
                path.arcTo(
                    Rect(
                        Offset(0f, size.height - bottomStart),
                        Size(bottomStart, bottomStart)
                    ),
                    90f,
                    90f,
                    false
                )
            }

            CornerType.CUT -> {
                path.lineTo(bottomStart, size.height)
                path.lineTo(0f, size.height - bottomStart)
            }

            CornerType.NONE -> path.lineTo(0f, size.height)
        }

        when (decoration.middleStart.type) {
            CornerType.ROUNDED -> {
                // Mirror of the end middle: starting at the bottom (90) and sweeping -180 through
                // the right side makes the semicircle centred on the left edge cut into the shape.
                path.arcTo(
                    Rect(
                        Offset(0f - middleStart / 2, size.height * middlePosition - middleStart / 2),
                        Size(middleStart, middleStart)
                    ),
                    90f,
                    -180f,
                    false
                )
            }

            CornerType.CUT -> {
                // The points run bottom to top here because the path now travels up the start
                // side.
                path.lineTo(0f, size.height * middlePosition + middleStart)
                path.lineTo(middleStart, size.height * middlePosition)
                path.lineTo(0f, size.height * middlePosition - middleStart)
            }

            CornerType.NONE -> path.lineTo(0f, size.height * middlePosition)
        }

        // Generic is needed because the path mixes lines and arcs and can be concave.
        return Outline.Generic(path)
    }
}
