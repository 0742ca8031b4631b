/*
 * Subclassing Gson's TypeToken makes its type property yield GetSalesTermsResponse for parsing.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.GetSalesTermsResponse

class GetSalesTermsTypeToken : TypeToken<GetSalesTermsResponse>()
