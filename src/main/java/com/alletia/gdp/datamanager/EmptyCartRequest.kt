/*
 * Runs the empty-cart call synchronously inside a launched coroutine and turns the HTTP result
 * into an EmptyCartResponse. On success it stores the new cart token and clears the cart table in
 * GdpBasketPreferences, then reports the ok flag and message to the caller on the main thread. The
 * parser tries three sources in turn: the success body, then the error body as EmptyCartResponse,
 * then the error body as a plain BaseResponse. Reactions keyed by HTTP code or message fire on
 * whichever object is parsed.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.alletia.gdp.datamanager.responses.EmptyCartResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage
import com.alletia.gdp.objects.GdpBasketPreferences
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import com.alletia.tools.HttpCodeReaction
import com.alletia.tools.MessageReaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.Response
import java.lang.reflect.Type

private fun CoroutineScope.emptyCartRequest(onReady: (Boolean, String) -> Unit) = launch {

    // Any exception from execute, parsing or the cast becomes a null response, so onReady then
    // receives safeIsOk false.
    val response = try {
        val httpResponse = Datamanager.service.emptyCart().execute()
        parseEmptyCartResponse(httpResponse) as EmptyCartResponse?
    } catch (e: Exception) {
        e.elog(this.javaClass.simpleName ?: "Unknown")
        null
    }

    // Preferences change only on an ok response, and a missing cartToken is stored as an empty
    // string.
    if (response.safeIsOk) {
        response?.result?.also {
            GdpBasketPreferences.cartToken = it.cartToken ?: ""
            GdpBasketPreferences.cartTable = null
        }
    }

    // The callback runs only after the preferences are written, so it sees the new token.
    main {
        onReady(response.safeIsOk, response.safeMessage)
    }
}

private fun parseEmptyCartResponse(httpResponse: Response<*>): Any? {
    try {
        var body: Any? = httpResponse.body()
        // The error body is read at most once, and only if a fallback needs it. Both fallbacks
        // share this string, and a missing error body becomes "{}".
        val errorJson by lazy { httpResponse.errorBody()?.string() ?: "{}" }
        (body as? BaseResponse)?.also {
            it.httpCode = httpResponse.code()
            it.httpMessage = httpResponse.message()
        }
        if (body == null) {
            body = fromJsonOrNull(errorJson, EmptyCartResponseToken().type)
            (body as? BaseResponse)?.also {
                it.httpCode = httpResponse.code()
                it.httpMessage = httpResponse.message()
            }
        }
        // If the response is critical, execution falls through with body still null. That path
        // logs the HTTP code and message and returns null, without applying the reactions a second
        // time.
        if (body == null) {
            val errorResponse = fromJsonOrNull(errorJson,
                EmptyCartBaseResponseToken().type) as BaseResponse?
            Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")
            if (errorResponse != null) {
                errorResponse.httpCode = httpResponse.code()
                errorResponse.httpMessage = httpResponse.message()
                errorResponse.applyReactions()
                // Non-critical errors end here without further logging
                if (!errorResponse.isCriticalError) {
                    return null
                }
            }
        }
        // This covers a body from either the success or the error path. onOkReaction runs only
        // after the reactions, and only when isOk.
        val baseResponse = body as? BaseResponse
        if (baseResponse != null) {
            baseResponse.applyReactions()
            if (baseResponse.isOk()) baseResponse.onOkReaction()?.invoke()
        } else {
            Log.e("BaseResponse", "HttpCode[${httpResponse.code()}] HttpMessage[${httpResponse.message()}]")
        }
        return body
    } catch (e: Exception) {
        e.elog("BaseResponse")
    }
    return null
}

/**
 * Empty JSON gives null without parsing, and a malformed payload is logged and also gives null.
 */
private fun fromJsonOrNull(json: String, type: Type): Any? =
    if (!TextUtils.isEmpty(json)) {
        try {
            Gson().fromJson<Any?>(json, type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
            null
        }
    } else {
        null
    }

// An HTTP code reaction takes precedence over a reaction matching the message
private fun BaseResponse.applyReactions() {
    // An exact code match wins over the first catch-all whose anyCodeOtherThan differs from
    // httpCode. For example, with httpCode 500 and the reactions [code 401, anyCodeOtherThan 200],
    // the second one is chosen.
    val reaction: HttpCodeReaction? = httpCodeReactions.firstOrNull { it.code == httpCode }
        ?: httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan }
    // The message match ignores case and is used only when no code reaction applies.
    val messageReaction: MessageReaction? = messageReactions.firstOrNull { it.message.equals(message, true) }
    if (reaction == null) {
        messageReaction?.react(message)
    } else {
        reaction.react(httpCode)
    }
}
