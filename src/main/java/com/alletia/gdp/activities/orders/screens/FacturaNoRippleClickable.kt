package com.alletia.gdp.activities.orders.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.cache
import androidx.compose.ui.Modifier

// Toggles the invoice flag on click without showing a ripple
internal class FacturaNoRippleClickable(private val factura: MutableState<Boolean>) : Function3<Modifier, Composer, Int, Modifier> {
  override fun invoke(modifier: Modifier, composer: Composer, changed: Int): Modifier {
      // The group start and end must stay paired around the cached interaction source, or
      // recomposition misaligns slots.
      composer.startReplaceableGroup(1597465521)
      // Cached so the same interaction source survives recomposition instead of being recreated
      // each time.
      val interactionSource = composer.cache(false) { MutableInteractionSource() }
      // A null indication removes the ripple; each click flips the current invoice flag.
      val result = modifier.clickable(interactionSource=interactionSource, indication=null) {factura.value = !factura.value  }
      composer.endReplaceableGroup()
      return result
  }
}
