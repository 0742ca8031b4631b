/*
 * Captures BaseResponse as a Gson type so JSON can be parsed into that class.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

class LatestOpenedCartTokenBaseResponseType : TypeToken<BaseResponse>()
