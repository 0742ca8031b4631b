/*
 * Sends a cart-line quantity update and turns the HTTP reply into a response object. It then runs
 * that object's configured reactions, stores the new cart token on success and reports the
 * outcome. The reply is read from the success body first, then from the error body as the same
 * type, then from the error body as a BaseResponse. Only the first two can become the result.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.requests.UpdateProductFromCartParams
import com.alletia.gdp.datamanager.requests.UpdateProductFromCartRequest
import com.alletia.gdp.datamanager.responses.AddProductToCartResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage
import com.alletia.gdp.objects.GdpBasketPreferences
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope

/**
 * execute() blocks inside this suspend call. onReady gets the ok flag and message of the result,
 * which is null after any exception or any reply that only parsed as a BaseResponse.
 */
suspend fun CoroutineScope.updateProductFromCart(itemId: String, qty: Double, onReady: (Boolean, String?) -> Unit) {
    val result: AddProductToCartResponse? = try {
        val response = Datamanager.service.updateProductFromCart(
            UpdateProductFromCartRequest(
                UpdateProductFromCartParams(
                    itemId = itemId,
                    qty = qty
                )
            )
        ).execute()
        // run supplies the label that lets the error branch return null for the whole parse.
        run {
            try {
                // Falls back to parsing the error body as the expected response type
                val errorJson by lazy { response.errorBody()?.string() ?: "{}" }
                // Retrofit leaves body() null for unsuccessful codes, so those replies go to the
                // error-body text. When there is no error body, the text "{}" is parsed instead.
                val bodySuccess = response.body()?.apply {
                    httpCode = response.code()
                    httpMessage = response.message()
                } ?: errorJson.gsonFromJson<AddProductToCartResponse>()?.apply {
                    httpCode = response.code()
                    httpMessage = response.message()
                }
                if (bodySuccess == null) {
                    // The error body was already read by the fallback above, so its text is
                    // reused here.
                    val errorResponse = errorJson.gsonFromJson<BaseResponse>()
                    Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")
                    errorResponse?.apply {
                        httpCode = response.code()
                        httpMessage = response.message()
                        // An exact code match wins. Otherwise the first reaction with
                        // anyCodeOtherThan set to a different code is used. For example, code 401
                        // against a reaction with anyCodeOtherThan 200 picks that reaction.
                        val reactToHttpCode = httpCodeReactions.find { it.code == httpCode }
                            ?: httpCodeReactions.find { it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan }
                        val reactToMsgCode = messageReactions.find { msgReact ->
                            msgReact.message.equals(message, true)
                        }
                        // A message reaction, matched ignoring case, runs only when no HTTP
                        // reaction was found.
                        when (reactToHttpCode) {
                            null -> {
                                reactToMsgCode?.react(message)
                            }

                            else -> {
                                reactToHttpCode.react(httpCode)
                            }
                        }
                        // Only a critical error goes on to the logging below
                        if (!isCriticalError) {
                            return@run null
                        }
                    }
                }
                // Same lookup as above, applied to the cart response that becomes the result.
                bodySuccess?.apply {
                    val reactToHttpCode = httpCodeReactions.find { it.code == httpCode }
                        ?: httpCodeReactions.find { it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan }
                    val reactToMsgCode = messageReactions.find { msgReact ->
                        msgReact.message.equals(message, true)
                    }
                    when (reactToHttpCode) {
                        null -> {
                            reactToMsgCode?.react(message)
                        }

                        else -> {
                            reactToHttpCode.react(httpCode)
                        }
                    }
                    // The ok reaction may be absent and runs after any HTTP or message reaction.
                    if (isOk()) onOkReaction()?.invoke()
                }.apply {
                    // Reached with null when a critical BaseResponse error falls through or when
                    // no error text could be parsed.
                    if (this == null) {
                        Log.e("BaseResponse", "HttpCode[${response.code()}] HttpMessage[${response.message()}]")
                    }
                }
            } catch (e: Exception) {
                e.elog("BaseResponse")
                null
            }
        }
    } catch (e: Exception) {
        // Catches failures in building or executing the call and tags the log with the receiver
        // scope's class name.
        e.elog(this::class.java.simpleName ?: "Unknown")
        null
    }
    // Updating cart
    if (result?.safeIsOk == true && result?.result != null) {
        // A missing token is stored as an empty string before the cart is fetched again.
        GdpBasketPreferences.cartToken = result.result?.cartToken ?: ""
        Datamanager.getCartSync()
    }
    // Runs even when result is null, so the caller hears back on every path.
    main { onReady(result.safeIsOk, result.safeMessage) }
}

/**
 * Empty text returns null without calling Gson. Malformed JSON is logged and returns null.
 */
private inline fun <reified T> String.gsonFromJson(): T? =
    if (!TextUtils.isEmpty(this)) {
        try {
            // The anonymous TypeToken keeps T's full generic type, which the reified parameter
            // makes available.
            Gson().fromJson<T>(this, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
            null
        }
    } else {
        null
    }
