/*
 * Checks the outlines of DottedShape and Shapeable by turning each one into an Android Region at
 * density 1 and probing single pixels. covers is the shared step: it builds the outline for a
 * given size, clips it to the shape's bounds, and reports for each point whether it lies inside.
 */
package com.alletia.scomposecomponents

import android.graphics.Region
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.alletia.scomposecomponents.components.CornerType.CUT
import com.alletia.scomposecomponents.components.CornerType.NONE
import com.alletia.scomposecomponents.components.CornerType.ROUNDED
import com.alletia.scomposecomponents.components.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** DottedShape and Shapeable (ShapeDecoration, ShapeCorner, CornerType): which points each outline covers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShapesTest {
	/** The outline at density 1 (1 dp = 1 px) as a region, asked point by point. */
	private fun Shape.covers(width: Int, height: Int, vararg points: Pair<Int, Int>): List<Boolean> {
		// The cast holds only for shapes whose outline is a path; a rectangle or rounded-rectangle
		// outline would fail here.
		val path = (createOutline(Size(width.toFloat(), height.toFloat()), LayoutDirection.Ltr, Density(1f)) as Outline.Generic).path
		val region = Region().apply { setPath(path.asAndroidPath(), Region(0, 0, width, height)) }
		return points.map { (x, y) -> region.contains(x, y) }
	}

	/**
	 * Each dot period is 100/3 ≈ 33.3 px. The probes at x 5, 40 and 70 fall in the first half of
	 * periods one, two and three, while 25, 60 and 95 fall in the second half.
	 */
	@Test
	fun dottedShapeDrawsEvenlySpreadDots() {
		// 100 px at a 30 px step: 3 dots 33.3 px apart, each half filled
		assertEquals(listOf(true, false, true, false, true, false),
			DottedShape(step = 30.dp).covers(100, 10, 5 to 5, 25 to 5, 40 to 5, 60 to 5, 70 to 5, 95 to 5))
	}

	@Test
	fun shapeableDrawsEachCornerType() {
		// bottomStart is left out, so it takes the default corner; middlePosition 0.25 places the
		// middle notches 25 px down a 100 px height.
		val shape = Shapeable(ShapeDecoration(
			topStart = ShapeCorner(CUT, 20.dp),
			topEnd = ShapeCorner(ROUNDED, 20.dp),
			bottomEnd = ShapeCorner(NONE, 20.dp),
			middleEnd = ShapeCorner(CUT, 10.dp),
			middleStart = ShapeCorner(ROUNDED, 20.dp),
			middlePosition = 0.25f,
		))
		// For the 20 px cut, (3, 3) has x + y = 6, which is short of the diagonal, while (15, 15)
		// has 30 and stays inside.
		val corners = shape.covers(200, 100,
			3 to 3, 15 to 15,           // cut: the corner is gone, the diagonal's inside stays
			196 to 4, 199 to 1,         // rounded: inside the arc stays, the very corner is gone
			198 to 98, 2 to 98,         // none (and the default): square corners
		)
		assertEquals(listOf(false, true, true, false, true, true), corners)
		val middles = shape.covers(200, 100,
			195 to 25, 195 to 75,       // the cut notch sits at a quarter of the height, not at half
			3 to 25, 3 to 75,           // so does the rounded one
		)
		assertEquals(listOf(false, true, false, true), middles)
	}
}
