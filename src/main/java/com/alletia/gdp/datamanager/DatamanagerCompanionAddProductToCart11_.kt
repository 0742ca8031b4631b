/*
 * Gives Gson the BaseResponse type, captured as this TypeToken superclass argument.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

class DatamanagerCompanionAddProductToCart11_ : TypeToken<BaseResponse>()
