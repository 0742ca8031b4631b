package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * The subclass keeps the generic type visible at runtime for Gson.
 */
class BaseResponseType: TypeToken<BaseResponse>()
