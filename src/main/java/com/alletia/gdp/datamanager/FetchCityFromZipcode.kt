/*
 * Looks up cities for a country region and zip code with a blocking Retrofit call, then hands the
 * result to a listener. fetchCityFromZipcode builds and runs the request. readCityResponse turns
 * the HTTP response into a parsed body, falling back to the error body, and applyReactions fires
 * the reactions that a BaseResponse declares for its HTTP code or message. Failures leave the
 * result null, and CityReadyCallback is passed to scope.main whether or not the call succeeded.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.requests.CityFromZipcodeParams
import com.alletia.gdp.datamanager.requests.CityFromZipcodeRequest
import com.alletia.gdp.datamanager.responses.City
import com.alletia.gdp.datamanager.responses.CityFromZipcodeResponse
import com.alletia.gdp.datamanager.responses.base.safeData
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal fun fetchCityFromZipcode(
    scope: CoroutineScope,
    countryRegionId: String,
    zipCode: String,
    onReady: (isOk: Boolean, message: String, cities: List<City>) -> Unit
) {
    // Stays null when building or executing the call throws, so the listener then gets whatever
    // the safe accessors give for a null response.
    var response: CityFromZipcodeResponse? = null
    try {
        // execute() is synchronous and blocks the calling thread until the server answers.
        val methodResponse = Datamanager.service.getCityFromZipCode(
            CityFromZipcodeRequest(
                CityFromZipcodeParams(
                    countryRegionId,
                    zipCode
                )
            )
        ).execute()

        response = readCityResponse(methodResponse)
    } catch (e: Exception) {
        e.elog(scope.javaClass.simpleName ?: "Unknown")
    }

    scope.main(CityReadyCallback(onReady, response))
}

/**
 * Reads the body of the response, falling back to the error body, and runs the
 * reactions declared by the parsed [BaseResponse].
 */
private fun readCityResponse(methodResponse: Response<CityFromZipcodeResponse>): CityFromZipcodeResponse? {
    try {
        var body = methodResponse.body()
        (body as? BaseResponse)?.setHttpInfo(methodResponse)
        // Lazy, so the error body, which can be read only once, is read a single time and shared
        // by both parse attempts below; an absent body becomes "{}".
        val errorJson by lazy { methodResponse.errorBody()?.string() ?: "{}" }

        if (body == null) {
            body = errorJson.parseJson<CityFromZipcodeResponse>()
            (body as? BaseResponse)?.setHttpInfo(methodResponse)
        }

        // Reached when the error body is empty or does not parse as a city response; it is then
        // tried as a plain BaseResponse.
        if (body == null) {
            val errorResponse = errorJson.parseJson<BaseResponse>()
            Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")
            if (errorResponse != null) {
                errorResponse.setHttpInfo(methodResponse)
                errorResponse.applyReactions()
                // Only critical errors go on to the generic handling below
                if (!errorResponse.isCriticalError) {
                    return null
                }
            }
        }

        val baseResponse = body as? BaseResponse
        if (baseResponse != null) {
            baseResponse.applyReactions()
            // onOkReaction may return no action; an action is run only for an ok response.
            if (baseResponse.isOk()) baseResponse.onOkReaction()?.invoke()
        } else {
            Log.e("BaseResponse", "HttpCode[${methodResponse.code()}] HttpMessage[${methodResponse.message()}]")
        }
        return body
    } catch (e: Exception) {
        e.elog("BaseResponse")
        return null
    }
}

private fun BaseResponse.setHttpInfo(methodResponse: Response<*>) {
    httpCode = methodResponse.code()
    httpMessage = methodResponse.message()
}

/**
 * Runs the reaction matching the HTTP code (exact code first, then "any code other than"),
 * otherwise the reaction matching the message.
 */
private fun BaseResponse.applyReactions() {
    // Example: for httpCode 401 with reactions for code 500 and for anything other than 200, the
    // second is picked, since no exact match exists and 401 differs from 200.
    val httpCodeReaction = httpCodeReactions.firstOrNull { it.code == httpCode }
        ?: httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan }
    val messageReaction = messageReactions.firstOrNull { it.message.equals(message, ignoreCase = true) }
    // The message reaction runs only when no HTTP code reaction matched.
    if (httpCodeReaction == null) {
        messageReaction?.react(message)
    } else {
        httpCodeReaction.react(httpCode)
    }
}

private inline fun <reified T> String.parseJson(): T? =
    if (!TextUtils.isEmpty(this)) {
        try {
            // The anonymous TypeToken subclass captures the reified T, so generic types survive
            // erasure.
            Gson().fromJson<T>(this, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
            null
        }
    } else {
        null
    }

private class CityReadyCallback(
    private val onReady: ((isOk: Boolean, message: String, cities: List<City>) -> Unit),
    private val cityResponse: CityFromZipcodeResponse?
) : (() -> Unit) {
    override fun invoke() {
        onReady(cityResponse.safeIsOk, cityResponse.safeMessage, cityResponse.safeData)
    }
}
