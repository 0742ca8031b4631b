/*
 * Sends an add-address request, turns the reply into an AddAddressResponse and reports the outcome
 * to a callback on the main thread. A successful body is used directly. Otherwise the error body
 * is parsed first as AddAddressResponse and then as a bare BaseResponse, and at each stage the
 * code, message or ok reactions carried by those responses may fire. An exception at any stage
 * makes the result null. A successful result also triggers a profile sync before onReady is
 * posted.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.requests.AddAddressParams
import com.alletia.gdp.datamanager.requests.AddAddressRequest
import com.alletia.gdp.datamanager.responses.AddAddressResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the add-address call synchronously in this scope. Any exception turns the result into null,
 * and onReady is still called on the main thread.
 */
internal fun CoroutineScope.addAddressAndNotify(
    name: String,
    countryRegionId: String,
    zipCode: String,
    city: String,
    street: String,
    isInvoice: Boolean,
    isDelivery: Boolean,
    onReady: (ok: Boolean, message: String) -> Unit
) {
    /* Service Call */
    val response = try {
        val params =
            AddAddressParams(name, countryRegionId, zipCode, city, street, isInvoice, isDelivery)
        val request =
            AddAddressRequest(params)
        // execute blocks until the reply arrives, so this function must run off the main thread.
        // Network failures throw into the outer catch.
        val response =
            Datamanager.service.addAddress(request).execute()
        try {
            // HTTP code and message are copied onto the body so that code-based reactions can
            // match on them later.
            var result: AddAddressResponse? = response.body()
            (result as? BaseResponse)?.let {
                it.httpCode = response.code()
                it.httpMessage = response.message()
            }
            // This is lazy because an error body can be read only once, and both parse attempts
            // below share this single read. A missing error body becomes "{}".
            val responseString by lazy { response.errorBody()?.string() ?: "{}" }
            // A null body means a non-2xx reply. The error body is tried as an AddAddressResponse
            // first, so server error messages still reach onReady.
            if (result == null) {
                // responseString is never null and "{}" is not empty, so this check fails only
                // when the server sent an empty error body, which gives null.
                result = if (!TextUtils.isEmpty(responseString)) {
                    try {
                        val responseType = object : TypeToken<AddAddressResponse>() {}.type
                        Gson().fromJson<AddAddressResponse>(
                            responseString,
                            responseType
                        )
                    } catch (e: Exception) {
                        Log.e(
                            "ObjectExtensions",
                            "Error: ${e.localizedMessage}",
                            e
                        )
                        null
                    }
                } else null
                (result as? BaseResponse)?.let {
                    it.httpCode = response.code()
                    it.httpMessage = response.message()
                }
            }
            // Stays true when no error body could be parsed, so the failure gets logged below
            var isCriticalError = true
            // The typed parse failed, so the error body is parsed as a plain BaseResponse. That is
            // only used to fire reactions and to decide whether the failure counts as critical.
            if (result == null) {
                // This reuses the same lazily read text, so the body is read only once across both
                // attempts.
                val responseType = object : TypeToken<BaseResponse>() {}.type
                val anyResponse: BaseResponse? =
                    if (!TextUtils.isEmpty(responseString)) {
                        try {
                            Gson().fromJson<BaseResponse>(
                                responseString,
                                responseType
                            )
                        } catch (e: Exception) {
                            Log.e(
                                "ObjectExtensions",
                                "Error: ${e.localizedMessage}",
                                e
                            )
                            null
                        }
                    } else null
                Log.d("BaseResponse", "ErrorBody: $anyResponse, Type: BaseResponse")
                anyResponse?.let { value ->
                    value.httpCode = response.code()
                    value.httpMessage = response.message()
                    // An exact code match wins. Only if none matches is the first "any code other
                    // than" reaction used.
                    val r = value.httpCodeReactions.firstOrNull {
                        it.code == value.httpCode
                    }
                        ?: (value.httpCodeReactions.firstOrNull {
                            // Example: a reaction with anyCodeOtherThan 200 fires for a 500 reply
                            // but not for a 200 one. Reactions whose anyCodeOtherThan is null
                            // never match here.
                            it.anyCodeOtherThan != null && value.httpCode != it.anyCodeOtherThan
                        })
                    val m = value.messageReactions.firstOrNull {
                        // The comparison ignores case, so a reaction for "Not found" also matches
                        // "NOT FOUND".
                        it.message.equals(value.message, ignoreCase = true)
                    }
                    // A message reaction fires only when no code reaction matched, so at most one
                    // reaction runs.
                    if (r == null) {
                        m?.react(value.message)
                    } else {
                        r.react(value.httpCode)
                    }
                    isCriticalError = value.isCriticalError
                }
            }
            // A non-critical error yields a null result, which onReady then reports as a failure.
            if (!isCriticalError) {
                null
            } else {
                // A typed response, whether it came from a 2xx body or from a parsed error body,
                // has its reactions run only here. If result is still null, handled is null, the
                // code and message are logged, and null is returned.
                val handled = (result as? BaseResponse)?.let { value ->
                    val r = value.httpCodeReactions.firstOrNull {
                        it.code == value.httpCode
                    }
                        ?: (value.httpCodeReactions.firstOrNull {
                            it.anyCodeOtherThan != null && value.httpCode != it.anyCodeOtherThan
                        })
                    val m = value.messageReactions.firstOrNull {
                        it.message.equals(value.message, ignoreCase = true)
                    }
                    if (r == null) m?.react(value.message)
                    else r.react(value.httpCode)
                    // The ok-reaction runs after any code or message reaction, and only on an ok
                    // typed response.
                    if (value.isOk()) value.onOkReaction()?.invoke()
                    // The response itself is returned, so handled is non-null whenever result is a
                    // BaseResponse.
                    value
                }
                if (handled == null) {
                    Log.e("BaseResponse", "HttpCode[${response.code()}] HttpMessage[${response.message()}]")
                }
                result
            }
        } catch (e: Exception) {
            // Failures while reading or parsing the reply are logged under BaseResponse and give
            // null.
            e.elog("BaseResponse")
            null
        }
    } catch (e: Exception) {
        // Failures while building or executing the request are logged under the simple class name
        // of the receiving scope and give null.
        e.elog(javaClass.simpleName ?: "Unknown")
        null
    }

    /* Post-Service Actions */
    if (response.safeIsOk) {
        // This is called before onReady is scheduled, and only when the add succeeded.
        Datamanager.syncProfile()
    }
    // Every path through the try blocks ends here, so onReady is posted even after an exception
    // above.
    main { onReady(response.safeIsOk, response.safeMessage) }
}
