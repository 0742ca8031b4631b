/*
 * Runs a product search and turns the HTTP reply into a SearchResponse. searchProducts sends the
 * trimmed query and page, parses the reply, stores and preloads any returned products, then calls
 * onReady. parseSearchResponse first tries the success body, then the error body as a
 * SearchResponse, then the error body as a plain BaseResponse. The HTTP code and message are
 * copied onto each parsed response before its reactions run.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.requests.SearchParams
import com.alletia.gdp.datamanager.requests.SearchRequest
import com.alletia.gdp.datamanager.responses.SearchResponse
import com.alletia.gdp.datamanager.responses.base.getSafeIsOk
import com.alletia.gdp.model.Product
import com.alletia.gdp.model.preload
import com.alletia.gdp.objects.GdpProductHelper
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse

import kotlinx.coroutines.CoroutineScope

import retrofit2.Response

import java.lang.reflect.Type

/**
 * Runs the request synchronously in the caller's coroutine and delivers the result on main. Any
 * failure reports isOk false, an empty list and null countTotal.
 */
internal suspend fun CoroutineScope.searchProducts(query: String, page: Int, onReady: (isOk: Boolean, query: String, products: List<Product>, countTotal: Int?) -> Unit) {
        val response: SearchResponse? = try {
            // The request uses the trimmed query, but onReady receives the query exactly as passed
            // in.
            parseSearchResponse(Datamanager.service.searchProduct(SearchRequest(SearchParams(query.trim(), page))).execute())
        } catch (e: Exception) {
            // The log tag is the simple class name of the receiving scope.
            e.elog(javaClass.simpleName ?: "Unknown")
            null
        }
        response?.result?.run {
            // This runs only when both result and products are non-null, and it happens before
            // onReady, so the helper already holds the products when the callback runs.
            products?.run { GdpProductHelper.setProducts(this); preload() }
        }
        main {
            onReady(response.getSafeIsOk(), query, response?.result?.products ?: listOf(), response?.result?.countTotal)
        }
}

/**
 * Returns null whenever no SearchResponse parses or an exception is thrown; a non-critical error
 * only skips the final error log.
 */
private fun parseSearchResponse(result: Response<SearchResponse>): SearchResponse? {
    try {
        var body: SearchResponse? = result.body()
        (body as? BaseResponse)?.setHttpInfo(result)
        // Lazy, so the error body is read at most once and only when the success body is null;
        // both fallback parses share that one string.
        val errorJson by lazy { result.errorBody()?.string() ?: "{}" }
        if (body == null) {
            // The error body may still hold a response of the expected type
            body = parseJson(errorJson, object : TypeToken<SearchResponse>() {}.type)
            (body as? BaseResponse)?.setHttpInfo(result)
        }
        if (body == null) {
            val error: BaseResponse? = parseJson(errorJson, BaseResponseType().type)
            Log.d("BaseResponse", "ErrorBody: $error, Type: BaseResponse")
            if (error != null) {
                error.setHttpInfo(result)
                error.applyReactions()
                // For a critical error, control falls through with body still null, so the HTTP
                // code is logged and null is returned.
                if (!error.isCriticalError) return null
            }
        }
        val baseResponse = body as? BaseResponse
        if (baseResponse != null) {
            baseResponse.applyReactions()
            // onOkReaction may return null, in which case nothing is invoked.
            if (baseResponse.isOk()) baseResponse.onOkReaction()?.invoke()
        } else {
            Log.e("BaseResponse", "HttpCode[${result.code()}] HttpMessage[${result.message()}]")
        }
        return body
    } catch (e: Exception) {
        e.elog("BaseResponse")
        return null
    }
}

private fun BaseResponse.setHttpInfo(result: Response<*>) {
    httpCode = result.code()
    httpMessage = result.message()
}

// An HTTP code reaction (exact code first, then "any code other than") wins over a message reaction
private fun BaseResponse.applyReactions() {
    // Example: with reactions for code 401 and for anyCodeOtherThan 200, httpCode 401 picks the
    // first, and httpCode 500 picks the second because 500 differs from 200.
    val codeReaction = httpCodeReactions.firstOrNull { it.code == httpCode }
        ?: httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan }
    // Messages are compared ignoring case.
    val messageReaction = messageReactions.firstOrNull { it.message.equals(message, true) }
    if (codeReaction == null) {
        messageReaction?.react(message)
    } else {
        codeReaction.react(httpCode)
    }
}

private fun <T> parseJson(json: String, type: Type): T? {
    // An empty string returns null without calling Gson.
    if (TextUtils.isEmpty(json)) return null
    return try {
        Gson().fromJson<T>(json, type)
    } catch (e: Exception) {
        Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
        null
    }
}
