package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * The subclass keeps BaseResponse as the type Gson should parse into.
 */
class BaseResponseType: TypeToken<BaseResponse>()
