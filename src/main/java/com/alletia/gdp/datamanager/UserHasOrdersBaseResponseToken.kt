/*
 * Gson type token for decoding a body as BaseResponse.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

class UserHasOrdersBaseResponseToken : TypeToken<BaseResponse>()
