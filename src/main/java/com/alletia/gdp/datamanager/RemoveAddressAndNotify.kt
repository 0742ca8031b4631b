/*
 * Performs a blocking remove-address call and turns the HTTP reply into a RemoveAddressResponse.
 * When there is no success body, it parses the error body instead, first as RemoveAddressResponse
 * and then as a plain BaseResponse. Reactions registered on the response run on the calling
 * thread: the HTTP-code reaction is chosen first, and the message reaction only when no code
 * reaction matches. Any exception leaves the response null. The outcome is then handed to
 * scope.main inside a RemoveAddressResult.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.requests.RemoveAddressParams
import com.alletia.gdp.datamanager.requests.RemoveAddressRequest
import com.alletia.gdp.datamanager.responses.RemoveAddressResponse
import com.alletia.gdp.datamanager.responses.base.getSafeIsOk
import com.alletia.gdp.datamanager.responses.base.getSafeMessage
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Type

/**
 * Removes the address with [addressRecId] on the server and hands the outcome to [onReady] through [main].
 */
internal fun removeAddressAndNotify(
    scope: CoroutineScope,
    addressRecId: Long,
    onReady: (ok: Boolean, errMsg: String?) -> Unit
) {
    // Starts as null, so any failure below reaches onReady as ok=false with no message.
    var removeResponse: RemoveAddressResponse? = null
    try {
        val request = RemoveAddressRequest(RemoveAddressParams(addressRecId))
        // execute() is synchronous, so the calling thread waits for the network reply.
        val call = Datamanager.service.removeAddress(request)
        removeResponse = call.execute().let { response ->
            try {
                var result: RemoveAddressResponse? = response.body()
                (result as? BaseResponse)?.apply {
                    // The reactions below match on httpCode, so it is copied onto the body first.
                    this.httpCode = response.code()
                    this.httpMessage = response.message()
                }
                // Lazy, so the error body is read only if a fallback parse needs it; a missing
                // body becomes "{}".
                val errorJson by lazy { response.errorBody()?.string() ?: "{}" }
                if (result == null) {
                    result = fromJson<RemoveAddressResponse>(
                        errorJson,
                        RemoveAddressTypeToken().type
                    )
                    (result as? BaseResponse)?.apply {
                        this.httpCode = response.code()
                        this.httpMessage = response.message()
                    }
                }
                // Error bodies can be read only once, so this parse reuses the text read above.
                if (result == null) {
                    // This parse exists only to run the server's reactions when the error text
                    // doesn't fit RemoveAddressResponse.
                    val errorResponse = fromJson<BaseResponse>(
                        errorJson,
                        RemoveAddressBaseTypeToken().type
                    )
                    Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")
                    errorResponse?.apply {
                        this.httpCode = response.code()
                        this.httpMessage = response.message()
                        // An exact code match wins; otherwise the first entry whose
                        // anyCodeOtherThan is set and differs is used. For example, with httpCode
                        // 500 and reactions [code 401, anyCodeOtherThan 200], the second is
                        // picked.
                        val httpCodeReaction =
                            this.httpCodeReactions.firstOrNull { it.code == this.httpCode }
                                ?: this.httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && this.httpCode != it.anyCodeOtherThan }
                        val messageReaction =
                            this.messageReactions.firstOrNull { it.message.equals(this.message, true) }
                        if (httpCodeReaction == null) messageReaction?.react(this.message)
                        else httpCodeReaction.react(this.httpCode)
                        // A non-critical error ends with null and skips the log below; a critical
                        // one falls through with result still null.
                        if (!this.isCriticalError) return@let null
                    }
                }
                // This also runs when result came from the error-body parse.
                val baseResponse = (result as? BaseResponse)?.apply {
                    val httpCodeReaction =
                        this.httpCodeReactions.firstOrNull { it.code == this.httpCode }
                            ?: this.httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && this.httpCode != it.anyCodeOtherThan }
                    val messageReaction =
                        this.messageReactions.firstOrNull { it.message.equals(this.message, true) }
                    if (httpCodeReaction == null) messageReaction?.react(this.message)
                    else httpCodeReaction.react(this.httpCode)
                    // onOkReaction runs only on success, and it runs on this thread.
                    if (this.isOk()) this.onOkReaction()?.invoke()
                }
                // Logged only when no response object could be produced.
                if (baseResponse == null)
                    Log.e(
                        "BaseResponse",
                        "HttpCode[${response.code()}] HttpMessage[${response.message()}]"
                    )
                result
            } catch (e: Exception) {
                // Parse or reaction failures yield null instead of propagating.
                e.elog("BaseResponse")
                null
            }
        }
    } catch (e: Exception) {
        // Catches failures in building or executing the call, tagged with the scope's class name.
        e.elog(scope.javaClass.simpleName ?: "Unknown")
    }
    // onReady receives only the ok flag and message, never the response itself.
    scope.main(RemoveAddressResult(onReady, removeResponse))
}

/**
 * Parses [json] with Gson; an empty string or a parse error yields null.
 */
private fun <T> fromJson(json: String, type: Type): T? =
    if (!TextUtils.isEmpty(json)) {
        try {
            Gson().fromJson<T>(json, type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
            null
        }
    } else null

/**
 * Defers the callback so it can be passed to scope.main as a plain function; a null response
 * reports false.
 */
private class RemoveAddressResult(
    private val onReady: (ok: Boolean, errMsg: String?) -> Unit,
    private val response: RemoveAddressResponse?
) : () -> Unit {
    override fun invoke() {
        onReady(response?.getSafeIsOk() ?: false, response?.getSafeMessage())
    }
}

/**
 * Subclassing captures the BaseResponse type for Gson.
 */
private class RemoveAddressBaseTypeToken : TypeToken<BaseResponse>()
