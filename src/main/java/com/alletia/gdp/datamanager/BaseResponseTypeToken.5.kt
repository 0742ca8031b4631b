package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

// Gson type for parsing an error body as a BaseResponse
private class BaseResponseTypeToken : TypeToken<BaseResponse>()
