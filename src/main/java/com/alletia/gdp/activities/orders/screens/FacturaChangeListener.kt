package com.alletia.gdp.activities.orders.screens

import androidx.compose.runtime.MutableState

/**
 * Sets the invoice flag from the checkbox state.
 */
internal class FacturaChangeListener(private val factura: MutableState<Boolean>, private val cifError: MutableState<String?>) : (Boolean) -> Unit {
  override fun invoke(checked: Boolean) {
      factura.value = checked
      // Without an invoice the CIF is not required, so its error is cleared
      if (!checked) cifError.value = null
  }
}
