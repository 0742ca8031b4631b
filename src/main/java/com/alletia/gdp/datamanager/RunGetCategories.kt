package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.CategoriesResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage
import com.alletia.gdp.model.Category
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response
import java.lang.reflect.Type

/**
 * categories of the response, or an empty list when any level is missing
 */
private fun CategoriesResponse?.safeCategories(): List<Category> =
    this?.result?.categories ?: emptyList()

/**
 * parses [json] into [type], logging and returning null when it is empty or can't be parsed
 */
private fun parseJsonOrNull(json: String, type: Type): Any? =
    if (!TextUtils.isEmpty(json)) {
        try {
            Gson().fromJson<Any?>(json, type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
            null
        }
    } else null

/**
 * Copies the status code and message onto the parsed object so reactions can match on them.
 */
private fun BaseResponse.applyHttpStatus(response: Response<*>) {
    httpCode = response.code()
    httpMessage = response.message()
}

/**
 * runs the reaction matching the http code, or else the one matching the message
 */
private fun BaseResponse.runReactions() {
    // An exact code match wins; otherwise the first reaction whose excluded code differs from
    // httpCode applies.
    val reaction = httpCodeReactions.firstOrNull { it.code == httpCode }
        ?: httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan }
    val messageReaction = messageReactions.firstOrNull { it.message.equals(this.message, ignoreCase = true) }
    // The message reaction runs only when no code reaction matched.
    if (reaction == null) {
        messageReaction?.react(message)
    } else {
        reaction.react(httpCode)
    }
}

internal suspend fun CoroutineScope.runGetCategories(onReady: (isOk: Boolean, message: String, categories: List<Category>) -> Unit) {
    var categoriesResponse: CategoriesResponse? = null

    try {
        val response = Datamanager
            .service
            .getCategories()
            .execute()

        // A body whose type is not BaseResponse gets no http status and runs no reactions.
        val parsed: Any? = try {
            var body: Any? = response.body()
            (body as? BaseResponse)?.applyHttpStatus(response)
            val errorJson by lazy { response.errorBody()?.string() ?: "{}" }
            // When the success body is null, the error body is parsed as a CategoriesResponse so
            // server error fields still reach onReady.
            if (body == null) {
                body = parseJsonOrNull(
                    errorJson,
                    object : TypeToken<CategoriesResponse>() {}.type
                )
                (body as? BaseResponse)?.applyHttpStatus(response)
            }

            var errorResponse: BaseResponse? = null
            // The error body text read above is reused here; this fallback only runs when the first
            // parse yielded null.
            if (body == null) {
                errorResponse = parseJsonOrNull(
                    errorJson,
                    object : TypeToken<BaseResponse>() {}.type
                ) as BaseResponse?
                Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")
                if (errorResponse != null) {
                    errorResponse.applyHttpStatus(response)
                    errorResponse.runReactions()
                }
            }

            // A non-critical error response ends with null, so onReady reports the safe defaults
            // instead of the body.
            if (errorResponse != null && !errorResponse.isCriticalError) {
                null
            } else {
                val baseResponse = body as? BaseResponse
                if (baseResponse != null) {
                    baseResponse.runReactions()
                    // The ok reaction runs after the code and message reactions, and only when
                    // the response is ok and onOkReaction returns one.
                    if (baseResponse.isOk()) baseResponse.onOkReaction()?.invoke()
                } else {
                    Log.e("BaseResponse", "HttpCode[${response.code()}] HttpMessage[${response.message()}]")
                }
                body
            }
        } catch (e: Exception) {
            e.elog("BaseResponse")
            null
        }

        // Any failure above leaves categoriesResponse null, which still reaches onReady through
        // the safe accessors.
        categoriesResponse = parsed as CategoriesResponse?
    } catch (e: Exception) {
        e.elog(this.javaClass.simpleName ?: "Unknown")
    }

    val result = categoriesResponse
    // onReady is always called exactly once, on the main dispatcher, even after an exception.
    main { onReady(result.safeIsOk, result.safeMessage, result.safeCategories()) }
}
