package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * Subclassing TypeToken captures BaseResponse as a runtime type for Gson deserialization.
 */
class BaseResponseType: TypeToken<BaseResponse>()
