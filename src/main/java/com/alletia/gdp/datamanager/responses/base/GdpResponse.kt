package com.alletia.gdp.datamanager.responses.base

import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.datamanager.responses.City
import com.alletia.gdp.datamanager.responses.CityFromZipcodeResponse
import com.alletia.skotlinextensions.nullIfEmpty
import com.alletia.tools.BaseResponse

/**
 * Base of every GDP response: {"status": 1, "message": "text", "result": ...}. Only status 1 is
 * success; message comes from BaseResponse, and each subclass adds its own result.
 */
open class GdpResponse(var status: Int = 0) : BaseResponse() {

    override fun isOk(): Boolean = (httpCode == 0 || httpCode / 100 == 2) && status == 1

}

/**
 * Only status one counts as success, and a null response is false.
 */
fun GdpResponse?.getSafeIsOk(): Boolean = this != null && this.status == 1

/**
 * Falls back to Datamanager.defaultWsMessage when the message is null or empty.
 */
fun GdpResponse?.getSafeMessage(): String {
    return (this?.message?.nullIfEmpty() ?: Datamanager.defaultWsMessage)
}

val GdpResponse?.safeIsOk: Boolean
    @JvmName("safeIsOk") get() = getSafeIsOk()

val GdpResponse?.safeMessage: String
    @JvmName("safeMessage") get() = getSafeMessage()

/**
 * The cities of the response, or an empty list when there are none.
 */
val CityFromZipcodeResponse?.safeData: List<City>
    get() = this?.result?.cities.orEmpty()
