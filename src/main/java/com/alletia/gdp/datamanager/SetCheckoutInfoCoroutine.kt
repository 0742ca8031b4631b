/*
 * Sends checkout details (the invoice and shipping address record ids plus order comments) to the
 * service in a coroutine, then reports the outcome through a callback. The blocking call's result
 * becomes a SetCheckoutInfoResponse: the typed body if there is one, otherwise one parsed from the
 * error body. The HTTP code and message are copied onto any BaseResponse before its code and
 * message reactions run. Every path, including thrown exceptions, ends by handing a
 * SetCheckoutInfoCallback to main, with a null response on failure.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.alletia.gdp.datamanager.requests.SetCheckoutInfoParams
import com.alletia.gdp.datamanager.requests.SetCheckoutInfoRequest
import com.alletia.gdp.datamanager.responses.SetCheckoutInfoResponse
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Returns at once; the request and all parsing run inside the coroutine started on scope.
 */
internal fun setCheckoutInfoCoroutine(
    scope: CoroutineScope,
    invoiceAddressRecId: Long,
    shipAddressRecId: Long,
    orderComments: String,
    onReady: (Boolean, String) -> Unit
) {
    // The Deferred is not kept, so the callback posted at the end is the only output.
    scope.async {
        // Ends as the typed body, a typed object parsed from the error body, or null.
        val response: SetCheckoutInfoResponse? = try {
            (Datamanager.service.setCheckoutInfo(
                SetCheckoutInfoRequest(
                    SetCheckoutInfoParams(
                        invoiceAddressRecId, shipAddressRecId, orderComments
                    )
                )
            ).execute()).let {

                // Stamps the HTTP status onto a successful typed body so its reactions below can
                // match on httpCode.
                if(it.body() is BaseResponse)(it.body() as BaseResponse).apply {
                    this.httpCode = it.code()
                    this.httpMessage = it.message()
                }

                // Parse and reaction errors are caught here and turn the response into null
                // instead of reaching the outer catch.
                try {

                    var result = it.body()
                    // Lazy, so the error body is read only when there is no typed body; an absent
                    // error body becomes "{}".
                    val errorJson by lazy { it.errorBody()?.string() ?: "{}" }

                    // No body: try to read the expected response from the error body
                    if (result == null) {
                        if (!TextUtils.isEmpty(errorJson)) {
                            try {
                                // Gson's type-token form keeps the generic type that a plain class
                                // argument would lose.
                                result = (Gson().fromJson<SetCheckoutInfoResponse>(
                                        errorJson,
                                        SetCheckoutInfoResponseType().type
                                        ) as? SetCheckoutInfoResponse)
                            } catch (e: Exception) {
                                // A failed parse leaves result null, so the generic BaseResponse
                                // fallback below runs.
                                Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                            }
                        }

                        (result as? BaseResponse)?.apply {
                            this.httpCode = it.code()
                            this.httpMessage = it.message()
                        }
                    }

                    // Still nothing: read the error body as a generic BaseResponse and run its reactions
                    if (result == null) {
                        // Reuses the error body text from the first read rather than reading it a
                        // second time.
                        val errorBody: BaseResponse? = if (!TextUtils.isEmpty(errorJson)) {
                            // A parse failure here gives a null errorBody, so no reaction runs.
                            try {
                                (Gson().fromJson<BaseResponse>(
                                        errorJson,
                                        BaseResponseType().type
                                        ) as? BaseResponse)
                            } catch (e: Exception) {
                                Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                                null
                            }
                        } else {
                            null
                        }

                        // Logs the parsed error body, which is null if parsing failed.
                        Log.d("BaseResponse", "ErrorBody: $errorBody, Type: BaseResponse")

                        errorBody?.apply {
                            this.httpCode = it.code()
                            this.httpMessage = it.message()
                            // An exact code match wins, then an "any code other than" rule, then a message match
                            (this.httpCodeReactions.find { it.code == this.httpCode } ?: this.httpCodeReactions.find { it.anyCodeOtherThan != null && this.httpCode != it.anyCodeOtherThan })?.react(this.httpCode)
                                ?: this.messageReactions.find { it.message.equals(this.message, true) }
                                    ?.react(this.message)
                            // A non-critical error returns null from let at once and skips the
                            // error log below.
                            if (!this.isCriticalError) return@let null
                        }
                    }

                    (result as? BaseResponse)?.apply {
                        (this.httpCodeReactions.find { it.code == this.httpCode } ?: this.httpCodeReactions.find { it.anyCodeOtherThan != null && this.httpCode != it.anyCodeOtherThan })?.react(this.httpCode)
                            ?: this.messageReactions.find { it.message.equals(this.message, true) }
                                ?.react(this.message)
                        // Runs only when an ok typed response exists, after any code or message
                        // reaction has fired.
                        if (this.isOk()) this.onOkReaction()?.invoke()
                    }

                    // Logs the status only when no response object came out of the steps above.
                    if (result == null) Log.e("BaseResponse", "HttpCode[${it.code()}] HttpMessage[${it.message()}]")
                    result
                } catch (e: Exception) {
                    // Any exception from the steps above yields a null response.
                    elog(e, "BaseResponse")
                    null
                }

            }
        } catch (e: Exception) {
            // The tag is the class name of the coroutine's receiver, used only for logging.
            val tag = this::class.java.simpleName ?: "Unknown"
            elog(e, tag)
            null
        }
        // Runs on every path, so onReady is always reached even when response is null.
        main(SetCheckoutInfoCallback(onReady, response))
    }
}
