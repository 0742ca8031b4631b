/*
 * Sends the checkout-end request with the given payment mode and comments, blocking on execute(),
 * and turns the HTTP reply into a CheckoutEndResponse. The response comes from the success body,
 * or else from the error body parsed as CheckoutEndResponse. If both fail, the error body is
 * parsed as a plain BaseResponse only to fire its code and message reactions, and the result is
 * null. Any exception while sending or parsing is logged and also leaves the result null. Whatever
 * the outcome, onReady and the result are wrapped in CheckoutEndReady and passed to main.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.alletia.gdp.datamanager.requests.CheckoutEndParams
import com.alletia.gdp.datamanager.requests.CheckoutEndRequest
import com.alletia.gdp.datamanager.responses.CheckoutEndResponse
import com.alletia.gdp.datamanager.responses.CheckoutEndResult
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Type

internal suspend fun CoroutineScope.checkoutEnd(
    onlinePaymMode: String,
    orderComments: String,
    onReady: (isSuccess: Boolean, message: String, result: CheckoutEndResult?) -> Unit
) {
    // Stays null unless the parse block returns a response; it is the value given to onReady's
    // wrapper at the end.
    var res: CheckoutEndResponse? = null

    try {
        val body = CheckoutEndParams(onlinePaymMode, orderComments)
        val resp = Datamanager.service.getCheckoutEnd(CheckoutEndRequest(body)).execute()
        res = try {
            run parse@{
                var parsed: CheckoutEndResponse? = resp.body()
                (parsed as? BaseResponse)?.apply {
                    httpCode = resp.code()
                    httpMessage = resp.message()
                }
                // Lazy, so the one-shot error body stream is read at most once and its text is
                // shared by both fallback parses; a missing error body becomes "{}".
                val errorJson by lazy { resp.errorBody()?.string() ?: "{}" }
                // Without a body, try to read the expected response from the error body
                if (parsed == null) {
                    // Gson turns "{}" into an object with default fields rather than null, so an
                    // absent error body still yields a non-null response here.
                    parsed = parseJsonOrNull<CheckoutEndResponse>(
                        errorJson,
                        CheckoutEndResponseTypeToken().type
                    )
                    (parsed as? BaseResponse)?.apply {
                        httpCode = resp.code()
                        httpMessage = resp.message()
                    }
                }
                // Still nothing: read the error body as a generic response and react to it
                if (parsed == null) {
                    // The error body was already read by the previous attempt, so its text is
                    // reused here.
                    val errorResponse = parseJsonOrNull<BaseResponse>(
                        errorJson,
                        BaseResponseType().type
                    )
                    Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")
                    errorResponse?.apply {
                        httpCode = resp.code()
                        httpMessage = resp.message()
                        // An exact code match wins; otherwise the first reaction whose
                        // anyCodeOtherThan is set and differs is used. For example, httpCode 500
                        // with reactions for code 401 and anyCodeOtherThan 200 picks the second.
                        val statusReaction = httpCodeReactions.firstOrNull {
                            it.code == httpCode
                        } ?: httpCodeReactions.firstOrNull {
                            it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan
                        }
                        // Compared ignoring case, and fired only when no status reaction was
                        // found.
                        val msgReaction = messageReactions.firstOrNull {
                            it.message.equals(message, true)
                        }

                        if(statusReaction == null) {
                            msgReaction?.react(message)
                        } else {
                            statusReaction.react(httpCode)
                        }
                        // Non-critical errors end the parse with null here. Critical ones fall
                        // through, skip the block below because parsed is still null, and reach
                        // the error log.
                        if (!isCriticalError) {
                            return@parse null
                        }
                    }
                }
                val baseResponse = (parsed as? BaseResponse)?.apply {
                    val statusReaction = httpCodeReactions.firstOrNull {
                        it.code == httpCode
                    } ?: httpCodeReactions.firstOrNull {
                        it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan
                    }
                    val msgReaction = messageReactions.firstOrNull {
                        it.message.equals(message, true)
                    }

                    if(statusReaction == null) {
                        msgReaction?.react(message)
                    } else {
                        statusReaction.react(httpCode)
                    }
                    // Runs after the status or message reaction, only for successful responses.
                    if (isOk()) onOkReaction()?.invoke()
                }
                if (baseResponse == null) {
                    Log.e("BaseResponse", "HttpCode[${resp.code()}] HttpMessage[${resp.message()}]")
                }
                parsed
            }
        } catch (e: Exception) {
            elog(e, "BaseResponse")
            null
        }
    } catch (e: Exception) {
        // Covers building and executing the request, so res stays null when the call itself fails.
        elog(e, this@checkoutEnd::class.java.simpleName ?: "Unknown")
    }

    main(CheckoutEndReady(onReady, res))
}

/**
 * Returns null for an empty string and for any Gson failure, logging the exception instead of
 * throwing it.
 */
private fun <T> parseJsonOrNull(json: String, type: Type): T? =
    if (TextUtils.isEmpty(json)) {
        null
    } else {
        try {
            Gson().fromJson<T>(json, type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
            null
        }
    }
