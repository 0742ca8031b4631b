/*
 * Copies every VAT field edit into the shared state, replacing the previous text.
 */
package com.alletia.gdp.activities.orders.screens

import androidx.compose.runtime.MutableState

internal class VatChangeListener(private val vat: MutableState<String>) : (String) -> Unit {
  override fun invoke(value: String) {
      vat.value = value
  }
}
