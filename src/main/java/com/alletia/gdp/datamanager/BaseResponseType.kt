/*
 * Gson type token that carries BaseResponse as the target type for deserialization.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

class BaseResponseType : TypeToken<BaseResponse>() {}
