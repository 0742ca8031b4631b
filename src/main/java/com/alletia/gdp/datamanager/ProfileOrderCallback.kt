/*
 * Binds a caller's order callback to a possibly null response, so that it can be invoked later
 * with no arguments.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.ProfileOrderResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage
import com.alletia.gdp.model.Order

internal class ProfileOrderCallback(
  val onReady: (success: Boolean, message: String, order: Order?) -> Unit,
  val response: ProfileOrderResponse?
): () -> Unit {
  override fun invoke() {
    // A null response still calls onReady, passing a null order.
    onReady(response.safeIsOk, response.safeMessage, response?.result?.jorder)
  }
}
