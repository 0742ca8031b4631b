package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * Keeps the generic type BaseResponse available at runtime for Gson parsing.
 */
class BaseResponseTypeToken : TypeToken<BaseResponse>()
