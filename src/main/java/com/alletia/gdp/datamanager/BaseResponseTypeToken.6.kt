package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * This gives Gson the runtime type used to parse error bodies as a BaseResponse.
 */
class BaseResponseTypeToken : TypeToken<BaseResponse>()
