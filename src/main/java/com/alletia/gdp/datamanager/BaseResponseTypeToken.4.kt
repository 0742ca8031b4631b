package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * Subclassing keeps BaseResponse as the runtime type for Gson parsing.
 */
class BaseResponseTypeToken : TypeToken<BaseResponse>()
