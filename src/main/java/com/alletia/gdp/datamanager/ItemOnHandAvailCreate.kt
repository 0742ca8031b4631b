/*
 * Starts a coroutine that sends the item on-hand availability create request synchronously and
 * turns its outcome into a GdpResponse or null. The success body is used as is. When the body is
 * null, the error body is parsed as a GdpResponse, and failing that as a plain BaseResponse that
 * only drives reactions. Reactions chosen by HTTP code or message run on any BaseResponse result,
 * plus the ok reaction when it reports success. Every exception yields null, and the outcome is
 * always wrapped in ItemOnHandAvailCreateDone and passed to main, which reports it to onReady.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.requests.ItemOnHandAvailCreateParams
import com.alletia.gdp.datamanager.requests.ItemOnHandAvailCreateRequest
import com.alletia.gdp.datamanager.responses.base.GdpResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.getItemOnHandAvailCreate(
    itemId: String,
    qty: Int,
    onReady: (isOk: Boolean, message: String) -> Unit
) {
    launch {
        val apiResponse = try {
            // execute() blocks the coroutine's thread until the response arrives; network failures
            // land in the outer catch.
            val response = Datamanager.service.getItemOnHandAvailCreate(ItemOnHandAvailCreateRequest(ItemOnHandAvailCreateParams(itemId, qty))).execute()
            run parse@{
                try {
                    var result: Any? = response.body()
                    (result as? BaseResponse)?.apply {
                        httpCode = response.code()
                        httpMessage = response.message()
                    }
                    // Lazy, so the one-shot error body is read at most once and only when needed;
                    // a missing body becomes "{}".
                    val errorJson by lazy { response.errorBody()?.string() ?: "{}" }
                    if (result == null) {
                        result = parseJson<GdpResponse>(
                            errorJson,
                            object : TypeToken<GdpResponse>() {}.type
                        )
                        (result as? BaseResponse)?.apply {
                            httpCode = response.code()
                            httpMessage = response.message()
                        }
                    }
                    // The error body was already consumed by the read above, so its text is
                    // reused here.
                    if (result == null) {
                        // Only reached when the error text could not be parsed as a GdpResponse,
                        // so result stays null whatever happens here.
                        val errorResponse = parseJson<BaseResponse>(
                            errorJson,
                            object : TypeToken<BaseResponse>() {}.type
                        )
                        Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")
                        if (errorResponse != null) {
                            errorResponse.httpCode = response.code()
                            errorResponse.httpMessage = response.message()
                            errorResponse.runReactions()
                            // Non-critical errors end here without logging the HTTP status
                            if (!errorResponse.isCriticalError) {
                                // A critical error falls through with result still null, so the
                                // HTTP status is logged below and null is returned.
                                return@parse null
                            }
                        }
                    }
                    val baseResponse = result as? BaseResponse
                    if (baseResponse != null) {
                        baseResponse.runReactions()
                        if (baseResponse.isOk()) baseResponse.onOkReaction()?.invoke()
                    } else {
                        Log.e("BaseResponse", "HttpCode[${response.code()}] HttpMessage[${response.message()}]")
                    }
                    result
                } catch (ex: Exception) {
                    ex.elog("BaseResponse")
                    null
                }
            } as GdpResponse?
        } catch (ex: Exception) {
            ex.elog(this::class.java.simpleName ?: "Unknown")
            null
        }
        main(ItemOnHandAvailCreateDone(onReady, apiResponse))
    }
}

/**
 * Empty text or a Gson failure gives null instead of throwing.
 */
private fun <T> parseJson(json: String, type: Type): T? =
    if (!TextUtils.isEmpty(json)) {
        try {
            Gson().fromJson<T>(json, type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
            null
        }
    } else {
        null
    }

// Runs the reaction for the exact HTTP code, else the first "any code other than" match;
// falls back to the reaction matching the response message
private fun BaseResponse.runReactions() {
    // Example: httpCode 404 with reactions [code 500, anyCodeOtherThan 200] has no exact match, so
    // the second one runs because 404 differs from 200.
    val codeReaction = httpCodeReactions.firstOrNull { it.code == httpCode }
        ?: httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan }
    val messageReaction = messageReactions.firstOrNull { it.message.equals(message, ignoreCase = true) }
    if (codeReaction == null) {
        messageReaction?.react(message)
    } else {
        codeReaction.react(httpCode)
    }
}

private class ItemOnHandAvailCreateDone internal constructor(
    private val onReady: (isOk: Boolean, message: String) -> Unit,
    private val apiResponse: GdpResponse?
) : () -> Unit {
    override fun invoke() {
        // safeIsOk and safeMessage are called on the possibly null response, so a failed request
        // still reaches onReady.
        onReady(apiResponse.safeIsOk, apiResponse.safeMessage)
    }
}
