/*
 * Fetches one page of products for a category, turns the HTTP reply into a ProductsResponse,
 * stores and preloads any products, then hands the outcome to onReady through main. The parse
 * block tries three sources in order: the success body, then the error body as a ProductsResponse,
 * then the error body as a plain BaseResponse. Each step copies httpCode and httpMessage from the
 * HTTP reply, and matching reactions declared on BaseResponse fire along the way. Any exception
 * leaves the response null, and onReady still runs with an empty page and a total of 0.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.alletia.gdp.datamanager.requests.ProductsByCategoryParams
import com.alletia.gdp.datamanager.requests.ProductsByCategoryRequest
import com.alletia.gdp.datamanager.responses.ProductsResponse
import com.alletia.gdp.model.Product
import com.alletia.gdp.model.preload
import com.alletia.gdp.objects.GdpProductHelper
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Retrieves products for one category, by categoryId
 * Adds them to the Products list
 */
internal suspend fun CoroutineScope.loadProductsByCategory(categoryId: String, page: Int, onReady: ((isOk: Boolean, message: String, page: List<Product>, countTotal: Int) -> Unit)) {
    // Stays null unless the request and the parse both succeed with a ProductsResponse; a null
    // value later yields empty results.
    var params: ProductsResponse? = null
    try {
        val req = Datamanager.service.getProductsByCategory(ProductsByCategoryRequest(ProductsByCategoryParams(categoryId, page)))
            .execute()
            .let { it ->
                try {
                    run parse@{
                        // Copies the HTTP status code and message onto the body when it is a
                        // BaseResponse, so the reactions below can match on them.
                        var body: Any? = it.body()?.apply {
                            if (this is BaseResponse) {
                                httpCode = it.code()
                                httpMessage = it.message()
                            }
                        }

                        // Lazy, so the error body is read at most once and shared by both
                        // fallbacks, since an OkHttp response body can only be consumed once; a
                        // null error body becomes an empty JSON object.
                        val errorBodyText by lazy { it.errorBody()?.string() ?: "{}" }

                        // No body: try the error body as the expected type
                        if (body == null) {
                            val errorBody = errorBodyText
                            body = if (!TextUtils.isEmpty(errorBody)) {
                                try {
                                    // A parse failure is logged and leaves body null, which sends
                                    // control on to the plain BaseResponse fallback.
                                    Gson().fromJson<Any>(errorBody, ProductsResponseTypeToken().type)
                                } catch (e: Exception) {
                                    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                                    null
                                }
                            } else null
                            (body as? BaseResponse)?.apply {
                                httpCode = it.code()
                                httpMessage = it.message()
                            }
                        }

                        // Still nothing: read the error body as a plain BaseResponse
                        if (body == null) {
                            // This reuses the error body text read above, which only runs when the first
                            // attempt yielded no body.
                            val errorBody = errorBodyText
                            val errorResponse = if (!TextUtils.isEmpty(errorBody)) {
                                try {
                                    // Parsed into a separate variable, so body stays null here
                                    // whatever this yields.
                                    Gson().fromJson<BaseResponse>(errorBody, BaseResponseTypeToken().type)
                                } catch (e: Exception) {
                                    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                                    null
                                }
                            } else null
                            Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")
                            errorResponse?.apply {
                                httpCode = it.code()
                                httpMessage = it.message()

                                // Error reaction
                                val httpCodeReaction = httpCodeReactions.firstOrNull { r -> r.code == httpCode }
                                    ?: httpCodeReactions.firstOrNull { r -> r.anyCodeOtherThan != null && r.anyCodeOtherThan != httpCode }
                                // Message matching ignores case, and a message reaction runs only
                                // when no code reaction was found.
                                val messageReaction = messageReactions.firstOrNull { r -> r.message.equals(message, true) }

                                // Only one to react, httpCode first
                                if (httpCodeReaction == null) {
                                    messageReaction?.react(message)
                                } else {
                                    httpCodeReaction.react(httpCode)
                                }

                                // A non-critical error ends parsing with null here, skipping the
                                // OK reaction and its log; a critical one falls through with body
                                // still null, so the code below logs the HTTP code and message and
                                // returns null.
                                if (!isCriticalError) return@parse null
                            }
                        }

                        // Declarative OK Reaction
                        (body as? BaseResponse)?.apply {
                            // An exact code match wins; failing that, the first reaction whose
                            // anyCodeOtherThan is set and differs from httpCode is used, e.g.
                            // anyCodeOtherThan 200 matches a reply of 500.
                            val httpCodeReaction = httpCodeReactions.firstOrNull { r -> r.code == httpCode }
                                ?: httpCodeReactions.firstOrNull { r -> r.anyCodeOtherThan != null && r.anyCodeOtherThan != httpCode }
                            val messageReaction = messageReactions.firstOrNull { r -> r.message.equals(message, true) }

                            // Only one to react, httpCode first
                            if (httpCodeReaction == null) {
                                messageReaction?.react(message)
                            } else {
                                httpCodeReaction.react(httpCode)
                            }
                            // onOkReaction returns a nullable function, which runs only when
                            // isOk() holds.
                            if (isOk()) onOkReaction()?.invoke()
                        } ?: Log.e("BaseResponse", "HttpCode[${it.code()}] HttpMessage[${it.message()}]")

                        // This is the value of the parse block; any exception inside it is logged
                        // and turns into null.
                        body
                    }
                } catch (e: Exception) {
                    elog(e, "BaseResponse")
                    null
                }
            }
            .let { it as ProductsResponse? }
        // A non-null body of another type fails the cast above and lands in the outer catch, so
        // params stays null.
        params = req
    } catch (e: Exception) {
        (javaClass.simpleName ?: "Unknown").apply { elog(e, this) }
    }

    // Add result products to Products list
    params?.result?.products?.let {
        // Runs only when products is non-null; an empty list is still stored and preloaded.
        GdpProductHelper.setProducts(it)
        preload(it)
    }

    // Reached on every path, failures included, where ProductLineReady falls back to an empty page
    // and a total of 0.
    main(ProductLineReady(onReady, params))
}
