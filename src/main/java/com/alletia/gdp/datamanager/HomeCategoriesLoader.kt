/*
 * Fetches the app home data on the calling coroutine and preloads each category's image. It then
 * passes a success flag, message and categories to onReady inside main. readBody turns the
 * Retrofit response into a HomeResponse, falling back to parsing the error body, and runs the
 * BaseResponse reactions through react. fromJsonOrNull makes blank or malformed JSON yield null.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.HomeResponse
import com.alletia.gdp.model.Category
import com.alletia.gdp.objects.GdpApplication
import com.alletia.scomposecomponents.components.preloadImageSUrl
import com.alletia.skotlinextensions.main
import com.alletia.skotlinextensions.elog
import com.alletia.tools.BaseResponse

import kotlinx.coroutines.CoroutineScope

import retrofit2.Response

/**
 * Success only means readBody returned a response, so a server-reported error still arrives as
 * true, with its message and possibly null categories.
 */
internal suspend fun CoroutineScope.loadHomeCategories(onReady: (success: Boolean, message: String, categories: List<Category>?) -> Unit) {
    val scope = this
    val response = try {
        // execute() blocks the current thread; any thrown network or parsing error is logged and
        // becomes null.
        val response = Datamanager.service.getAppHome().execute()
        readBody(response)
    } catch (e: Exception) {
        e.elog(scope.javaClass.simpleName ?: "Unknown")
        null
    }

    // Preloading is started for every category image before the callback is scheduled.
    response?.result?.categories?.forEach {
        preloadImageSUrl(GdpApplication.app, it.appImageUrl)
    }
    main {
        onReady(
            response != null,
            response?.message.orEmpty(),
            response?.result?.categories
        )
    }
}

private class HomeCategoriesTypeToken : TypeToken<HomeResponse>()
private class HomeCategoriesBaseTypeToken : TypeToken<BaseResponse>()

// Falls back to the error body when there is no body; a non-critical error response yields null without logging
private fun readBody(response: Response<HomeResponse>): HomeResponse? {
    try {
        var body: HomeResponse? = response.body()
        (body as? BaseResponse)?.apply {
            this.httpCode = response.code()
            this.httpMessage = response.message()
        }
        // Lazy, so the error body stream is read at most once and only when a fallback parse needs
        // it; a missing error body becomes an empty JSON object.
        val errorJson by lazy { response.errorBody()?.string() ?: "{}" }
        if (body == null) {
            // The error body is first tried as a full HomeResponse, so an error status can still
            // carry categories.
            body = fromJsonOrNull(errorJson, HomeCategoriesTypeToken())
            (body as? BaseResponse)?.apply {
                this.httpCode = response.code()
                this.httpMessage = response.message()
            }
        }
        if (body == null) {
            // Otherwise it is parsed as a plain BaseResponse only to run its reactions; body stays
            // null either way, and a critical error also reaches the Log.e below.
            val error = fromJsonOrNull(errorJson, HomeCategoriesBaseTypeToken())
            Log.d("BaseResponse", "ErrorBody: $error, Type: BaseResponse")
            if (error != null) {
                error.httpCode = response.code()
                error.httpMessage = response.message()
                error.react()
                if (!error.isCriticalError) return null
            }
        }
        val base = body as? BaseResponse
        if (base != null) {
            base.react()
            // The OK reaction runs only when the body is an ok BaseResponse, after its code and
            // message reactions.
            if (base.isOk()) base.onOkReaction()?.invoke()
        } else {
            Log.e("BaseResponse", "HttpCode[${response.code()}] HttpMessage[${response.message()}]")
        }
        return body
    } catch (e: Exception) {
        e.elog("BaseResponse")
        return null
    }
}

private fun <T> fromJsonOrNull(json: String, typeToken: TypeToken<T>): T? =
    if (!TextUtils.isEmpty(json)) {
        try {
            // Gson needs the TypeToken's type to build the generic target.
            Gson().fromJson<T>(json, typeToken.type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
            null
        }
    } else {
        null
    }

// A matching http code reaction takes precedence over a matching message reaction
private fun BaseResponse.react() {
    // Example: with httpCode 401 and reactions [anyCodeOtherThan 200, code 401], the exact 401
    // entry is chosen over the catch-all.
    val codeReaction = httpCodeReactions.firstOrNull { it.code == httpCode }
        ?: httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan }
    // Message matching ignores case.
    val messageReaction = messageReactions.firstOrNull { it.message.equals(message, true) }
    if (codeReaction == null) {
        messageReaction?.react(message)
    } else {
        codeReaction.react(httpCode)
    }
}
