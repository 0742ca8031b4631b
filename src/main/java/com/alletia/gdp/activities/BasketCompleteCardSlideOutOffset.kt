/*
 * Gives the slide-out end offset, so the card moves down by its full height. A 300 px card ends at
 * (0, 300).
 */
package com.alletia.gdp.activities

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

object BasketCompleteCardSlideOutOffset : (IntSize) -> IntOffset {
	/**
	 * Same offset as BasketCompleteCardSlideInOffset: one full height downward.
	 */
	override fun invoke(size: IntSize): IntOffset {
        return IntOffset(0, size.height)
    }
}
