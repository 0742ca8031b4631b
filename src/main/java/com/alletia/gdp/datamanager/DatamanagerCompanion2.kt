/*
 * Gives Gson the BaseResponse type, captured from this TypeToken superclass at runtime.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

class DatamanagerCompanion2 : TypeToken<BaseResponse>()
