package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * Subclassing captures BaseResponse as the type Gson parses into.
 */
class BaseResponseToken : TypeToken<BaseResponse>()
