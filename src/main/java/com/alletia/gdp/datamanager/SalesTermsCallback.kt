package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.GetSalesTermsResponse

internal class SalesTermsCallback(
  private val onReady: (salesTerms: String?) -> Unit,
  private val response: GetSalesTermsResponse?
) : () -> Unit {

  // Delivers the sales terms, or null if they are missing
  override fun invoke() {
    // A null response or result gives null, so the caller cannot tell a failure from empty terms.
    onReady(response?.result?.salesTerms)
  }
}
