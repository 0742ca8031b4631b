/*
 * Stores each edited company text in the given state, replacing the old value.
 */
package com.alletia.gdp.activities.orders.screens

import androidx.compose.runtime.MutableState

internal class CompanyChangeListener(private val company: MutableState<String>) : (String) -> Unit {
  override fun invoke(value: String) {
      company.value = value
  }
}
