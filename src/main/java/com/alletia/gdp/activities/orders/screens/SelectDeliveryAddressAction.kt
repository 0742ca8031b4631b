/*
 * Marks one bound address as the delivery address, then asks the model to recheck shipping errors
 * with the given context; the state is updated before that check runs.
 */
package com.alletia.gdp.activities.orders.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.alletia.gdp.activities.orders.CompleteOrderModel
import com.alletia.gdp.model.Address

internal class SelectDeliveryAddressAction(private val address: Address, private val vModel: CompleteOrderModel, private val context: Context, private val deliveryAddress: MutableState<Address?>) : () -> Unit {
  override fun invoke() {
      deliveryAddress.value = address
      vModel.checkShippingErrors(context)
  }
}
