/*
 * Holds a request's method name, which defaults to a placeholder when no name is passed.
 */
package com.alletia.gdp.datamanager.requests.base

open class GdpRequest(var method: String = "missingMethod")
