/*
 * Fetches the categories under one category id with a blocking HTTP call and builds a
 * CategoriesFromCategoryIdResponse from the success body, or else from the error body. The code
 * and message reactions attached to the parsed response run before it is passed through main to a
 * CategoriesFromCategoryIdCallback for onReady. On any failure, that callback gets null instead.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.alletia.gdp.datamanager.requests.CategoriesFromCategoryIdParams
import com.alletia.gdp.datamanager.requests.CategoriesFromCategoryIdRequest
import com.alletia.gdp.datamanager.responses.CategoriesFromCategoryIdResponse
import com.alletia.gdp.model.Category
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Type

// Parses the given JSON, returning null when it is empty or cannot be parsed
private fun <T> parseJson(json : String, type : Type) : T? =
    if (!TextUtils.isEmpty(json)) {
        try {
            Gson().fromJson<T>(json, type)
        } catch (e : Exception) {
            Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
            null
        }
    } else null

internal fun CoroutineScope.categoriesFromCategoryIdCoroutine(
    categoryId : String,
    onReady : (Boolean?, String?, List<Category>?) -> Unit) {
    // Stays null on every failure path; the callback at the end is still built with it.
    var resp : CategoriesFromCategoryIdResponse? = null
    try {
        val call = Datamanager.service.getCategoriesFromCategoryId(
            CategoriesFromCategoryIdRequest(CategoriesFromCategoryIdParams(categoryId))
        )
        // execute() blocks the calling thread until the reply arrives; its exceptions are caught
        // by the outer catch.
        resp = call.execute().let {
            try {
                // Lazy, so the error body stream is read at most once and only when there is no
                // success body; a missing error body becomes "{}".
                val errorJson by lazy { it.errorBody()?.string() ?: "{}" }
                // The HTTP code and message are copied onto whichever typed response is found, so
                // the reactions below can match against them.
                val result = (it.body() as CategoriesFromCategoryIdResponse?) ?.apply {
                    httpCode = it.code()
                    httpMessage = it.message()
                } ?: parseJson<CategoriesFromCategoryIdResponse>(errorJson, CategoriesFromCategoryIdTypeToken().type) ?.apply {
                    httpCode = it.code()
                    httpMessage = it.message()
                }

                if (result == null) {
                    // The error body was already read by the fallback parse above, so its text
                    // is reused rather than read a second time.
                    val errorResponse = parseJson<BaseResponse>(errorJson, BaseResponseTypeToken().type)

                    Log.d(BaseResponse::class.java.simpleName,"ErrorBody: $errorResponse, Type: BaseResponse")

                    errorResponse ?.apply {
                        httpCode = it.code()
                        httpMessage = it.message()

                        // An exact code match wins; otherwise the first reaction whose
                        // anyCodeOtherThan is set and differs from the code is used. For example,
                        // code 404 with reactions {code 401} and {anyCodeOtherThan 200} picks the
                        // second.
                        val categoryHttpCodeReaction = httpCodeReactions.firstOrNull { reaction -> reaction.code == httpCode }
                            ?: httpCodeReactions.firstOrNull { reaction -> reaction.anyCodeOtherThan != null && httpCode != reaction.anyCodeOtherThan }

                        // Message matching ignores case, and the message reaction runs only when
                        // no code reaction was found.
                        val categoryMessageReaction = messageReactions.firstOrNull { reaction -> reaction.message.equals(message, true)}

                        if (categoryHttpCodeReaction == null)
                            categoryMessageReaction?.react(message)
                        else
                            categoryHttpCodeReaction.react(httpCode)

                        // Non-critical errors end here without the error log below
                        if (!isCriticalError)
                            return@let null
                    }
                }

                result ?.apply {
                    val categoryHttpCodeReaction = httpCodeReactions.firstOrNull { reaction -> reaction.code == httpCode }
                        ?: httpCodeReactions.firstOrNull { reaction -> reaction.anyCodeOtherThan != null && httpCode != reaction.anyCodeOtherThan }

                    val categoryMessageReaction = messageReactions.firstOrNull { reaction -> reaction.message.equals(message, true)}

                    if (categoryHttpCodeReaction == null)
                        categoryMessageReaction?.react(message)
                    else
                        categoryHttpCodeReaction.react(httpCode)

                    // Runs only for a parsed ok response, after its code or message reaction.
                    if (isOk()) onOkReaction()?.invoke()
                } ?: kotlin.run {
                    // Reached when no typed response was parsed, including critical BaseResponse
                    // errors that did not return early.
                    Log.e(BaseResponse::class.java.simpleName, "HttpCode[${it.code()}] HttpMessage[${it.message()}]")
                }

                result
            } catch (e : Exception) {
                // Failures while parsing or running reactions are logged and give a null response
                // instead of propagating.
                e.elog(BaseResponse::class.java.simpleName)
                null
            }
        }
    } catch (e:Exception) {
        // Covers building the request and execute() itself, such as network errors; resp remains
        // null.
        e.elog(this?.javaClass?.simpleName?: "Unknown")
    }

    // Reached on every path, including after a caught exception, with resp holding either the
    // typed response or null.
    main(CategoriesFromCategoryIdCallback(onReady, resp))
}
