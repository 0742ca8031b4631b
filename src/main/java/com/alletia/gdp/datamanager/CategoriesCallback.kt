/*
 * Wraps a possibly null categories response as a no-argument callback that passes its ok flag,
 * message and categories to onReady.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.CategoriesResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage
import com.alletia.gdp.model.Category

internal class CategoriesCallback(
  private val onReady: (Boolean, String, List<Category>) -> Unit,
  private val response: CategoriesResponse?
): () -> Unit {

  override fun invoke() {
    onReady(
      response.safeIsOk,
      response.safeMessage,
      response?.result?.categories?.sortedBy { it.name.lowercase() } ?: emptyList()
    )
  }

}
