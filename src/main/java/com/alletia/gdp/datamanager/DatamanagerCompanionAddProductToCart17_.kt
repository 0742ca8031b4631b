/*
 * Gives Gson the BaseResponse type, captured when subclassing TypeToken with it.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

class DatamanagerCompanionAddProductToCart17_ : TypeToken<BaseResponse>()
