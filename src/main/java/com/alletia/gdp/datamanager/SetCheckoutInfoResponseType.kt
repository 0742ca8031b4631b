/*
 * Gson type token for parsing JSON into a SetCheckoutInfoResponse.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.SetCheckoutInfoResponse

class SetCheckoutInfoResponseType: TypeToken<SetCheckoutInfoResponse>()
