/*
 * Gives Gson the CartResponse type through this class's TypeToken superclass argument.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.CartResponse

class DatamanagerCompanion1 : TypeToken<CartResponse>()
