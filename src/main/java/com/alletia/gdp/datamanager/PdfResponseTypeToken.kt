/*
 * Supplies Gson's generic type token for parsing PdfResponse JSON.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.PdfResponse

internal class PdfResponseTypeToken : TypeToken<PdfResponse>()
