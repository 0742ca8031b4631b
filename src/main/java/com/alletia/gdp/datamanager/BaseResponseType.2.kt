package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * Carries the BaseResponse type for Gson through a named subclass.
 */
class BaseResponseType : TypeToken<BaseResponse>()
