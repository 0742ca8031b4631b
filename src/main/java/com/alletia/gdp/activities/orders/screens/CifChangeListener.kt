/*
 * Writes each text change into the shared CIF state, replacing its previous value.
 */
package com.alletia.gdp.activities.orders.screens

import androidx.compose.runtime.MutableState

internal class CifChangeListener(private val cif: MutableState<String>) : (String) -> Unit {
  override fun invoke(value: String) {
      cif.value = value
  }
}
