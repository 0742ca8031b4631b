/*
 * Captures ProfileInvoicesResponse in a TypeToken superclass, so Gson can read the target.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.ProfileInvoicesResponse

class ProfileInvoicesResponseToken : TypeToken<ProfileInvoicesResponse>()
