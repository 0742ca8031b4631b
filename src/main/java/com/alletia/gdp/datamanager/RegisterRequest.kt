/*
 * Sends a registration request synchronously, turns the HTTP reply into a GdpResponse and reports
 * the ok flag and message through onReady. A successful body is used directly. Otherwise the error
 * body is parsed, first as a GdpResponse and then as a plain BaseResponse. The response's
 * HTTP-code or message reactions run before the result is handed back.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.requests.JoinParams
import com.alletia.gdp.datamanager.requests.JoinRequest
import com.alletia.gdp.datamanager.responses.base.GdpResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Type

internal suspend fun registerRequest(
    scope: CoroutineScope,
    firstName: String,
    lastName: String,
    email: String,
    password: String,
    company: String,
    phone: String,
    countryRegionId: String,
    onReady: (Boolean, String) -> Unit
) {

    // Stays null when building, sending or parsing throws, so onReady is still called after a
    // failure.
    var response: GdpResponse? = null
    try {
        val body = JoinRequest(JoinParams(firstName, lastName, email, password, company, phone, countryRegionId = countryRegionId))
        // execute() runs the call synchronously on the current thread; a transport exception lands
        // in the outer catch.
        val gdpResponse = Datamanager.service.register(body).execute()
        // The labelled block lets the BaseResponse fallback return null early without leaving the
        // function.
        response = run parse@{
            try {
                // body() is null for non-2xx replies, which sends control into the error-body
                // parsing below.
                var result: Any? = gdpResponse.body()
                (result as? BaseResponse)?.let {
                    // The code and message are copied in so reactToResponse can match code-based
                    // reactions.
                    it.httpCode = gdpResponse.code()
                    it.httpMessage = gdpResponse.message()
                }
                // Lazy, so the error body is only read when a parse needs it; a missing error body
                // becomes "{}".
                val bodyStr by lazy { gdpResponse.errorBody()?.string() ?: "{}" }
                if (result == null) {
                    // The error body can only be read once; the fallback below reuses this text.
                    // Gson leaves absent fields at defaults, so "{}" still yields a non-null
                    // GdpResponse and the BaseResponse fallback rarely runs.
                    result = parseJson<GdpResponse>(bodyStr, object : TypeToken<GdpResponse>() {}.type)
                    (result as? BaseResponse)?.let {
                        it.httpCode = gdpResponse.code()
                        it.httpMessage = gdpResponse.message()
                    }
                }
                if (result == null) {
                    // Fall back to a plain BaseResponse so the error reactions still run
                    val errorResponse = parseJson<BaseResponse>(bodyStr, BaseResponseTypeToken().type)
                    Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")
                    if (errorResponse != null) {
                        errorResponse.httpCode = gdpResponse.code()
                        errorResponse.httpMessage = gdpResponse.message()
                        reactToResponse(errorResponse)
                        // A non-critical error stops here with null; a critical one falls through
                        // to the logging branch below.
                        if (!errorResponse.isCriticalError) {
                            return@parse null
                        }
                    }
                }
                val baseResponse = result as? BaseResponse
                if (baseResponse != null) {
                    reactToResponse(baseResponse)
                    // The ok reaction is invoked only for a parsed BaseResponse that is ok.
                    if (baseResponse.isOk()) baseResponse.onOkReaction()?.invoke()
                } else {
                    Log.e("BaseResponse", "HttpCode[${gdpResponse.code()}] HttpMessage[${gdpResponse.message()}]")
                }
                // A failed cast here is caught below and yields null.
                result as GdpResponse?
            } catch (e: Exception) {
                e.elog("BaseResponse")
                null
            }
        }
    } catch (e: Exception) {
        e.elog(scope.javaClass?.simpleName ?: "Unknown")
        response = null
    }

    scope.main { onReady(response.safeIsOk, response.safeMessage) }
}

/**
 * Returns null for an empty string, or for JSON Gson cannot parse, after logging it; callers treat
 * null as no response.
 */
private fun <T> parseJson(json: String, type: Type): T? =
    if (!TextUtils.isEmpty(json)) {
        try {
            Gson().fromJson<T>(json, type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: " + e.localizedMessage, e)
            null
        }
    } else {
        null
    }

// A reaction bound to the exact HTTP code wins, then one bound to "any other code"; the message reaction is only used when none matches
private fun reactToResponse(baseResponse: BaseResponse) {
    val httpCodeReactions = baseResponse.httpCodeReactions
    // Example: with reactions {code 401} and {anyCodeOtherThan 200}, httpCode 401 picks the first
    // and 500 picks the second. A code of 200 matches neither, so the message reaction is tried.
    val httpCodeReaction = httpCodeReactions.firstOrNull { it.code == baseResponse.httpCode }
        ?: httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && baseResponse.httpCode != it.anyCodeOtherThan }
    // Message matching ignores case.
    val messageReaction = baseResponse.messageReactions.firstOrNull { it.message.equals(baseResponse.message, true) }
    if (httpCodeReaction == null) {
        messageReaction?.react(baseResponse.message)
    } else {
        httpCodeReaction.react(baseResponse.httpCode)
    }
}
