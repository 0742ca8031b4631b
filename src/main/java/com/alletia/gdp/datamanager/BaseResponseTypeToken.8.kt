package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * A concrete subclass keeps the generic BaseResponse type at runtime for Gson.
 */
class BaseResponseTypeToken : TypeToken<BaseResponse>()
