package com.alletia.gdp.datamanager.responses

/**
 * GetSalesTerms.
 *
 * Element inside the get sales terms method response.
 */
class GetSalesTerms( val salesTerms: String? )
