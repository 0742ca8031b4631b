package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * Type token of the response.
 */
class ProfileOrderBaseTypeToken: TypeToken<BaseResponse>() { }
