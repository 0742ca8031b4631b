/*
 * Synchronously fetches the latest opened cart token and, when the parsed response is ok, stores
 * it in GdpBasketPreferences and calls Datamanager.getCartSync. parseLatestOpenedCartTokenResponse
 * tries the body first, then the error body as the typed response, then as a plain BaseResponse.
 * At each stage it stamps the HTTP code and message, then runs applyReactions. onDone is posted
 * through scope.main after the attempt, whether or not the fetch succeeded.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.LatestOpenedCartTokenResponse
import com.alletia.gdp.datamanager.responses.base.getSafeIsOk
import com.alletia.gdp.objects.GdpBasketPreferences
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response
import java.lang.reflect.Type

fun fetchLatestOpenedCartToken(scope: CoroutineScope, onDone: () -> Unit) {
    var tokenResponse: LatestOpenedCartTokenResponse? = null

    try {
        val call = Datamanager.service.latestOpenedCartToken()
        // execute is synchronous, so this blocks the calling thread until the response arrives or
        // the call fails.
        val response = call.execute()

        // Any failure to execute or parse leaves tokenResponse null, which getSafeIsOk treats as not
        // ok, so the stored cart token stays unchanged.
        tokenResponse = parseLatestOpenedCartTokenResponse(response) as LatestOpenedCartTokenResponse?
    } catch (e: Exception) {
        e.elog(scope.javaClass.simpleName ?: "Unknown")
    }

    if (tokenResponse.getSafeIsOk()) {
        // A null CartTokenId is stored as an empty string.
        GdpBasketPreferences.cartToken = tokenResponse?.result?.CartTokenId ?: ""
        // Runs only after the new token has been stored.
        Datamanager.getCartSync()
    }

    scope.main({
                   onDone()
               })
}

// Reads the body, or the error body when there is none, and runs the response's reactions.
private fun parseLatestOpenedCartTokenResponse(response: Response<*>): Any? {
    try {
        var result: Any? = response.body()
        if (result != null) {
            (result as? BaseResponse)?.let {
                it.httpCode = response.code()
                it.httpMessage = response.message()
            }
        }
        // The error body can be read only once, so lazy reads it at most once and only when a
        // later step needs it. A missing error body becomes "{}", which Gson turns into an object
        // with default fields rather than null.
        val json by lazy { response.errorBody()?.string() ?: "{}" }
        if (result == null) {
            result = fromJsonOrNull(json, object : TypeToken<LatestOpenedCartTokenResponse>() {}.type)
            (result as? BaseResponse)?.let {
                it.httpCode = response.code()
                it.httpMessage = response.message()
            }
        }
        // The error body text read above is reused here.
        if (result == null) {
            // Reached only when the error body could not be parsed as the typed response.
            val errorResponse = fromJsonOrNull(json, object : TypeToken<BaseResponse>() {}.type) as BaseResponse?
            Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")
            if (errorResponse != null) {
                errorResponse.httpCode = response.code()
                errorResponse.httpMessage = response.message()
                applyReactions(errorResponse)
                // A critical error falls through with result still null, so it is logged below and
                // null is returned.
                if (!errorResponse.isCriticalError) {
                    return null
                }
            }
        }
        val baseResponse = result as? BaseResponse
        if (baseResponse != null) {
            applyReactions(baseResponse)
            // Runs the ok reaction only for successful bodies, not for error bodies parsed at line
            // 52.
            if (baseResponse.isOk()) baseResponse.onOkReaction()?.invoke()
        } else {
            Log.e("BaseResponse", "HttpCode[${response.code()}] HttpMessage[${response.message()}]")
        }
        return result
    } catch (e: Exception) {
        e.elog("BaseResponse")
        return null
    }
}

private fun fromJsonOrNull(json: String, type: Type): Any? {
    // An empty string returns null without calling Gson.
    if (TextUtils.isEmpty(json)) {
        return null
    }
    return try {
        Gson().fromJson<Any>(json, type)
    } catch (e: Exception) {
        Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
        null
    }
}

// An HTTP code reaction wins over a message reaction.
private fun applyReactions(baseResponse: BaseResponse) {
    val httpCodeReactions = baseResponse.httpCodeReactions
    // An exact code match is searched across all entries first. Only then is an anyCodeOtherThan
    // entry tried: with httpCode 500, an entry with anyCodeOtherThan 200 matches because 500
    // differs from 200.
    val httpCodeReaction = httpCodeReactions.firstOrNull { it.code == baseResponse.httpCode }
        ?: httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && baseResponse.httpCode != it.anyCodeOtherThan }
    // Matched case-insensitively, and used only when no HTTP code reaction was found.
    val messageReaction = baseResponse.messageReactions.firstOrNull { it.message.equals(baseResponse.message, ignoreCase = true) }
    if (httpCodeReaction == null) {
        messageReaction?.react(baseResponse.message)
    } else {
        httpCodeReaction.react(baseResponse.httpCode)
    }
}
