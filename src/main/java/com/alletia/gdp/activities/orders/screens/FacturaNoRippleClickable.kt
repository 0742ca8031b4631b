/*
 * Wraps a modifier so that each tap inverts the shared boolean.
 */
package com.alletia.gdp.activities.orders.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

// Toggles the invoice flag on click without showing a ripple
internal class FacturaNoRippleClickable(private val factura: MutableState<Boolean>) : (Modifier) -> Modifier {
  /**
   * composed lets remember run inside the modifier, so each element gets its own interaction
   * source.
   */
  override fun invoke(modifier: Modifier): Modifier = modifier.composed {
      val interactionSource = remember { MutableInteractionSource() }
      // Each tap negates the current value, so taps alternate true, false, true.
      Modifier.clickable(interactionSource=interactionSource, indication=null) {factura.value = !factura.value  }
  }
}
