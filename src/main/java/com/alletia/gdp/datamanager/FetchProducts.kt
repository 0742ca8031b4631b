/*
 * Loads full product records for a list of order lines and delivers them in one callback.
 * fetchProducts asks the service for each item id in turn with a blocking call, then passes the
 * Retrofit response to readProductResponse. That function settles on a body, falling back to the
 * parsed error body, stamps it with the HTTP code and message, and fires its reactions through
 * runReactions. Each product info that comes back is added to the list and handed to preload.
 * Requests that throw are logged, and responses with no product are skipped.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.requests.ProductByIdParams
import com.alletia.gdp.datamanager.requests.ProductByIdRequest
import com.alletia.gdp.datamanager.responses.ProductByIdResponse
import com.alletia.gdp.model.OrderProduct
import com.alletia.gdp.model.Product
import com.alletia.gdp.model.preload
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

/**
 * The list keeps input order minus the failed items, and an empty input still calls onReady, with
 * an empty list.
 */
suspend fun CoroutineScope.fetchProducts(products: List<OrderProduct>, onReady: (List<Product>) -> Unit) {

    val productsList = arrayListOf<Product>()

    products.forEach {
        try {
            // execute() blocks the current thread, and a failure only drops its own item, since
            // the catch turns it into null.
            Datamanager.service.getProductById(ProductByIdRequest(ProductByIdParams(it.itemId)))
                .execute()
                .readProductResponse()

        } catch (e:Exception) {
            elog(e)
            null

        }?.result?.productInfo?.let {productInfo ->
            productsList.add(productInfo)
            preload(productInfo)
        }

    }

    main { onReady(productsList) }

}

// Takes the body or, failing that, the error body of the response and runs the reactions it defines.
private fun Response<ProductByIdResponse>.readProductResponse(): ProductByIdResponse? {
    return try {
        var data: ProductByIdResponse? = body()
        (data as? BaseResponse)?.let {
            it.httpCode = code()
            it.httpMessage = message()
        }
        // With no error body the text is "{}", which is not empty, so Gson then yields an object
        // with unset fields rather than null.
        val errorJson by lazy { errorBody()?.string() ?: "{}" }
        if (data == null) {
            data = if (!TextUtils.isEmpty(errorJson)) {
                try {
                    Gson().fromJson<ProductByIdResponse>(errorJson, object : TypeToken<ProductByIdResponse>() {}.type)
                } catch (e: Exception) {
                    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                    null
                }
            } else {
                null
            }
            (data as? BaseResponse)?.let {
                it.httpCode = code()
                it.httpMessage = message()
            }
        }
        // An error body can only be read once, so the text read above is reused here.
        if (data == null) {
            val error: BaseResponse? = if (!TextUtils.isEmpty(errorJson)) {
                try {
                    Gson().fromJson<BaseResponse>(errorJson, object : TypeToken<BaseResponse>() {}.type)
                } catch (e: Exception) {
                    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                    null
                }
            } else {
                null
            }
            Log.d("BaseResponse", "ErrorBody: $error, Type: BaseResponse")
            if (error != null) {
                error.httpCode = code()
                error.httpMessage = message()
                error.runReactions()
                // A non-critical error returns null at once; a critical one falls through, skips
                // the null base, and logs the code before returning null.
                if (!error.isCriticalError) {
                    return null
                }
            }
        }
        // Reactions run on every parsed response, and the OK reaction then runs as well when the
        // response is ok and defines one.
        val base = data as? BaseResponse
        if (base != null) {
            base.runReactions()
            if (base.isOk()) base.onOkReaction()?.invoke()
        } else {
            Log.e("BaseResponse", "HttpCode[${code()}] HttpMessage[${message()}]")
        }
        data
    } catch (e: Exception) {
        elog(e, "BaseResponse")
        null
    }
}

// An HTTP code reaction wins over a message reaction.
private fun BaseResponse.runReactions() {
    // Example: with reactions {code 401} and {anyCodeOtherThan 200}, code 500 picks the second,
    // while code 200 picks neither and leaves the message reaction to run.
    val codeReaction = httpCodeReactions.firstOrNull { it.code == httpCode }
        ?: httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && it.anyCodeOtherThan != httpCode }
    val messageReaction = messageReactions.firstOrNull { it.message.equals(message, true) }
    if (codeReaction == null) {
        messageReaction?.react(message)
    } else {
        codeReaction.react(httpCode)
    }
}
