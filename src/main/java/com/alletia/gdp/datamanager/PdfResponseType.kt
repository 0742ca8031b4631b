/*
 * Gson type token describing PdfResponse, used to deserialize JSON into that class.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.PdfResponse

class PdfResponseType : TypeToken<PdfResponse>()
