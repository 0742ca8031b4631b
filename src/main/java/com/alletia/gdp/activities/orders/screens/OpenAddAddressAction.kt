/*
 * Launches the add-address screen from the given context, with no extras and no launch options.
 */
package com.alletia.gdp.activities.orders.screens

import android.content.Context
import android.content.Intent

import com.alletia.gdp.activities.addresses.AddAddressActivity

internal class OpenAddAddressAction(private val context: Context) : () -> Unit {
  override fun invoke() {
      context.startActivity(Intent(context, AddAddressActivity::class.java).apply {  }, null)
  }
}
