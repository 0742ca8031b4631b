/*
 * Sets the model's isAddingAddress flag to true and then launches the add-address screen with no
 * extras; OpenAddAddressAction does the same launch without touching the flag.
 */
package com.alletia.gdp.activities.orders.screens

import android.content.Context
import android.content.Intent

import com.alletia.gdp.activities.addresses.AddAddressActivity
import com.alletia.gdp.activities.orders.CompleteOrderModel

internal class StartAddAddressAction(private val vModel: CompleteOrderModel, private val context: Context) : () -> Unit {
  override fun invoke() {
      vModel.isAddingAddress.value = true
      context.startActivity(Intent(context, AddAddressActivity::class.java).apply {  }, null)
  }
}
