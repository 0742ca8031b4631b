/*
 * Subclassing Gson's TypeToken makes its type property yield BaseResponse for parsing.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

class GetSalesTermsBaseResponseTypeToken : TypeToken<BaseResponse>()
