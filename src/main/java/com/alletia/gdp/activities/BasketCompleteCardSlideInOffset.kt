/*
 * Gives a vertical slide-in start offset of zero horizontally and the full height downward. A 400
 * px tall card starts at (0, 400).
 */
package com.alletia.gdp.activities

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

object BasketCompleteCardSlideInOffset : (IntSize) -> IntOffset {
	/**
	 * Offset by the full height, so the content starts one height below its place.
	 */
	override fun invoke(size: IntSize): IntOffset {
        return IntOffset(0, size.height)
    }
}
