/*
 * Copies an order's items into the server-side cart and passes any server messages to a callback
 * on the main thread. addProductsToCart first refreshes the order from its profile record, then
 * loads the current cart and stores its token and table in GdpBasketPreferences. For each item it
 * either updates an existing cart line or adds a new one, and if no cart came back it adds every
 * item. Each blocking Retrofit call goes through handleResponse, which falls back to parsing the
 * error body with Gson, runs the response's reaction rules and returns the parsed body or null.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.requests.AddProductToCartParams
import com.alletia.gdp.datamanager.requests.AddProductToCartRequest
import com.alletia.gdp.datamanager.requests.CartRequest
import com.alletia.gdp.datamanager.requests.ProfileOrderParams
import com.alletia.gdp.datamanager.requests.ProfileOrderRequest
import com.alletia.gdp.datamanager.requests.UpdateProductFromCartParams
import com.alletia.gdp.datamanager.requests.UpdateProductFromCartRequest
import com.alletia.gdp.datamanager.requests.base.GdpParamsCart
import com.alletia.gdp.datamanager.responses.AddProductToCartResponse
import com.alletia.gdp.datamanager.responses.CartResponse
import com.alletia.gdp.datamanager.responses.ProfileOrderResponse
import com.alletia.gdp.model.Order
import com.alletia.gdp.objects.GdpBasketPreferences
import com.alletia.skotlinextensions.dlog
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.skotlinextensions.nullIfEmpty
import com.alletia.tools.BaseResponse

import java.lang.reflect.Type

import kotlinx.coroutines.CoroutineScope

import retrofit2.Response

suspend fun CoroutineScope.addProductsToCart(order: Order, onDone: (String) -> Unit) {
    val messages = StringBuilder()
    // Shadowed so the refreshed profile order can replace the argument; if the lookup fails or has
    // no jorder, the passed order is kept.
    var order = order

    try {
        val orderId = order.salesId
        val profileOrderCall = Datamanager.service.getProfileOrder(ProfileOrderRequest(ProfileOrderParams(orderId)))
        val profileOrderResponse =
                handleResponse(profileOrderCall.execute(), profileOrderErrorType()) as? ProfileOrderResponse
        order = profileOrderResponse?.result?.jorder ?: order

        val cartTokenResponse = Datamanager.service.getCart(CartRequest(GdpParamsCart())).execute()
        val table = handleResponse(cartTokenResponse, cartErrorType()).let {
            (it as? CartResponse)?.result?.cartTable
        }

        // Stays false when no cart table came back or the refreshed order has no items, so the
        // loop below then adds every item.
        var completed = false

        if (table != null) {
            GdpBasketPreferences.cartToken = table.cartToken
            GdpBasketPreferences.cartTable = table

            order.items?.let { orderItems ->
                completed = true

                orderItems.forEach {
                    // Matched by itemId: an item already in the cart is sent through
                    // updateProductFromCart with the order's salesQty, any other through
                    // addProductToCart; e.g. an item in the cart with 1 unit and salesQty 3 is
                    // updated to 3, not added again.
                    val cartItem = table.cartList?.find { item -> item.itemId == it.itemId }
                    val orderResponse = if (cartItem != null) {
                        dlog("Updating amount for ${it.itemName} to ${it.salesQty}", "Datamanager")

                        Datamanager.service.updateProductFromCart(
                                UpdateProductFromCartRequest(UpdateProductFromCartParams(it.itemId, it.salesQty)))

                    } else {
                        dlog("Setting amount for ${it.itemName} to ${it.salesQty}", "Datamanager")

                        Datamanager.service.addProductToCart(AddProductToCartRequest(AddProductToCartParams(it.itemId, it.salesQty)))
                    }

                    // Both branches' results are parsed as AddProductToCartResponse, and any
                    // non-empty message is collected.
                    addMessage(messages, handleResponse(orderResponse.execute(), addProductErrorType()) as? AddProductToCartResponse)
                }
            }
        }

        if (!completed && order.items != null) {
            // Añadir nuevos productos
            order.items?.forEach {
                dlog("Creating ${it.itemName} with amount: ${it.salesQty}", "Datamanager")

                val orderResponse = Datamanager.service.addProductToCart(
                        AddProductToCartRequest(AddProductToCartParams(it.itemId, it.salesQty)))
                addMessage(messages, handleResponse(orderResponse.execute(), addProductErrorType()) as? AddProductToCartResponse)
            }
        }

        // Reloads the cart after all changes so local state matches the server.
        Datamanager.getCartSync()
    } catch (e: Exception) {
        // An exception stops the remaining items, but the messages gathered so far are still
        // delivered below.
        e.elog(this::class.java.simpleName ?: "Unknown")
    }

    // Runs on every path, including after a caught exception, possibly with an empty string.
    main {
        onDone(messages.toString())
    }
}

private fun handleResponse(response: Response<out BaseResponse>, type: Type): Any? {
    try {
        var body: Any? = response.body()
        // Lazy so the error body is read only when needed and only once, since an OkHttp body
        // stream can be consumed a single time; "{}" stands in when there is none.
        val errorJson by lazy { response.errorBody()?.string() ?: "{}" }
        if (body == null) {
            body = parseError(errorJson, type)
        }

        if (body == null) {
            // Reached when the typed parse gave nothing, for example on an empty or malformed
            // error body; the generic BaseResponse parse is tried instead.
            val errorResponse = parseError(errorJson, baseResponseErrorType()) as BaseResponse?
            Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")
            if (errorResponse != null) {
                errorResponse.httpCode = response.code()
                errorResponse.httpMessage = response.message()
                // Non-critical errors end here with null once their reactions have run; critical
                // ones fall through to the error log.
                errorResponse.react()
                // Only critical errors go on to the generic error log below
                if (!errorResponse.isCriticalError) return null
            }
        }

        if (body is BaseResponse) {
            val baseResponse = body as BaseResponse
            baseResponse.httpCode = response.code()
            baseResponse.httpMessage = response.message()
            baseResponse.react()
            // The success reaction runs only for responses that report isOk.
            if (baseResponse.isOk()) baseResponse.onOkReaction()?.invoke()

        } else {
            Log.e("BaseResponse", "HttpCode[${response.code()}] HttpMessage[${response.message()}]")
        }

        return body
    } catch (e: Exception) {
        e.elog("BaseResponse")
    }

    return null
}

private fun parseError(json: String, type: Type): Any? {
    // An empty body yields null without calling Gson, and parse failures are logged and also yield
    // null.
    if (TextUtils.isEmpty(json)) return null
    try {
        val gson = Gson()
        return gson.fromJson(json, type)
    } catch (e: Exception) {
        Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
    }
    return null
}

private fun profileOrderErrorType(): Type = object : TypeToken<ProfileOrderResponse>() {}.type

private fun cartErrorType(): Type = object : TypeToken<CartResponse>() {}.type

private fun addProductErrorType(): Type = object : TypeToken<AddProductToCartResponse>() {}.type

private fun baseResponseErrorType(): Type = object : TypeToken<BaseResponse>() {}.type

private fun BaseResponse.react() {
    // Only the first matching reaction runs: an exact httpCode match wins, then the first rule
    // whose anyCodeOtherThan differs from the code, then a case-insensitive message match.
    this.httpCodeReactions.find { it.code == this.httpCode }?.react(this.httpCode)
            ?: this.httpCodeReactions.find {
                it.anyCodeOtherThan != null && this.httpCode != it.anyCodeOtherThan
            }?.react(this.httpCode)
            ?: this.messageReactions.find { it.message.equals(this.message, true) }?.react(this.message)
}

private fun addMessage(messages: StringBuilder, response: AddProductToCartResponse?) {
    // Null or empty messages are skipped, and each kept message ends with a newline.
    response?.message?.nullIfEmpty()?.let {
        messages.append(it)
        messages.append('\n')
    }
}
