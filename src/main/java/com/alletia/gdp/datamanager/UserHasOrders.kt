/*
 * Performs the user-has-orders request and turns its HTTP result into a UserHasOrdersResponse for
 * onReady. A successful body is used as is. Otherwise the error body is parsed first as
 * UserHasOrdersResponse and, if that gives nothing, as a plain BaseResponse that only drives
 * reactions and logging. Each object produced gets the HTTP code and message copied in and is
 * checked against httpCodeReactions and messageReactions.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.UserHasOrdersResponse
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the request blocking on the calling coroutine and always delivers a result through
 * UserHasOrdersCallback on the main thread, with null when anything fails.
 */
internal suspend fun CoroutineScope.userHasOrders(onReady: (Boolean, String?, Boolean?) -> Unit) {
    // Declared outside both try blocks so the callback below still runs, with null, after either
    // catch.
    var response: UserHasOrdersResponse? = null
    try {
        // A synchronous call: an exception from here goes to the outer catch and skips all
        // parsing.
        val res = Datamanager.service.userHasOrders().execute()
        response = try {
            // Lazy, so the error body is read only when there is no body, and both parses share
            // one string. With no error body, "{}" parses to an empty UserHasOrdersResponse, so
            // the BaseResponse branch is skipped.
            val errorJson by lazy { res.errorBody()?.string() ?: "{}" }
            val result = res.body()?.apply {
                this.httpCode = res.code()
                this.httpMessage = res.message()
            }
                ?: errorJson.takeIf {
                    !TextUtils.isEmpty(
                        it
                    )
                }?.let {
                    try {
                        Gson().fromJson<UserHasOrdersResponse>(it, object : TypeToken<UserHasOrdersResponse>() {}.type)
                    } catch (e: Exception) {
                        Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                        null
                    }
                }?.apply {
                    this.httpCode = res.code()
                    this.httpMessage = res.message()
                }

            // This branch still returns null. The BaseResponse parsed here serves only the
            // reactions and logging.
            if (result == null) {
                // the error body text is parsed again as a plain BaseResponse
                val errorResponse = errorJson.takeIf {
                    !TextUtils.isEmpty(
                        it
                    )
                }?.let {
                    try {
                        Gson().fromJson<BaseResponse?>(it, object : TypeToken<BaseResponse>() {}.type)
                    } catch (e: Exception) {
                        Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                        null
                    }
                }
                Log.d(
                    "BaseResponse",
                    "ErrorBody: $errorResponse, Type: BaseResponse"
                )
                errorResponse?.apply {
                    this.httpCode = res.code()
                    this.httpMessage = res.message()

                    // react to http code
                    val reactionByCode = httpCodeReactions.firstOrNull { cmr -> cmr.code == httpCode }
                        ?: httpCodeReactions.firstOrNull { cmr -> cmr.anyCodeOtherThan != null && httpCode != cmr.anyCodeOtherThan }
                    val reactionByMessage = messageReactions.firstOrNull { mr -> mr.message.equals(message, true) }

                    // A code reaction wins. First comes an exact code match, else the first
                    // reaction whose anyCodeOtherThan is set and differs from the code. With code
                    // 401 and reactions [code 500, anyCodeOtherThan 200], the second fires. Code
                    // 200 fires neither and falls to the case-insensitive message match.
                    if (reactionByCode == null) {
                        reactionByMessage?.react(message)
                    } else {
                        reactionByCode.react(httpCode)
                    }
                }
                // Logged when no BaseResponse could be read or it is flagged critical.
                if (errorResponse == null || errorResponse.isCriticalError) {
                    Log.e("BaseResponse", "HttpCode[${res.code()}] HttpMessage[${res.message()}]")
                }
            } else {
                result.apply {
                    // react to http code
                    val reactionByCode = httpCodeReactions.firstOrNull { cmr -> cmr.code == httpCode }
                        ?: httpCodeReactions.firstOrNull { cmr -> cmr.anyCodeOtherThan != null && httpCode != cmr.anyCodeOtherThan }
                    val reactionByMessage = messageReactions.firstOrNull { mr -> mr.message.equals(message, true) }

                    if (reactionByCode == null) {
                        reactionByMessage?.react(message)
                    } else {
                        reactionByCode.react(httpCode)
                    }

                    // onOkReaction runs after the code or message reaction, and only when isOk
                    // holds.
                    if (this.isOk()) this.onOkReaction()?.invoke()
                }
            }
            result
        } catch (e: Exception) {
            e.elog("BaseResponse")
            null
        }
    } catch (e: Exception) {
        e.elog(this::class.java.simpleName ?: "Unknown")
    }

    main {
        UserHasOrdersCallback(onReady, response)()
    }
}
