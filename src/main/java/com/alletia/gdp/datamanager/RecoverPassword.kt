package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson

import com.alletia.gdp.datamanager.requests.PasswordRecoveryParams
import com.alletia.gdp.datamanager.requests.PasswordRecoveryRequest
import com.alletia.gdp.datamanager.responses.base.GdpResponse
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse

import kotlinx.coroutines.CoroutineScope

import retrofit2.Response

import java.lang.reflect.Type

internal fun recoverPassword(
    scope: CoroutineScope,
    email: String,
    onDone: (Boolean, String) -> Unit
) {
    var toReturn: GdpResponse? = null
    try {
        val call = Datamanager.service.recoverPassword(
            PasswordRecoveryRequest(
                PasswordRecoveryParams(email)))
        // Retrofit's execute() is synchronous and blocks the calling thread, so this function must
        // not run on the main thread.
        val response = call.execute()
        toReturn = try {
            run {
                var result: GdpResponse? = response.body()
                // The HTTP code and message are copied into the response before any reaction below
                // runs.
                result?.pushHttpCodeAndMessageToBaseResponse(response)
                val errorBodyText by lazy { response.errorBody()?.string() ?: "{}" }
                if (result == null) {
                    // A missing error body becomes "{}", so the emptiness check only rejects a
                    // body that is itself empty.
                    val errorBody = errorBodyText
                    val fixedErrorBody =
                        if (!TextUtils.isEmpty(errorBody))
                            errorBody.fromJson<GdpResponse>(GdpResponseTypeToken().type)
                        else null
                    fixedErrorBody?.pushHttpCodeAndMessageToBaseResponse(response)
                    result = fixedErrorBody
                }
                if (result == null) {
                    // The error body could not be read as a GdpResponse, so try it as a plain BaseResponse
                    val errorBody = errorBodyText
                    val errorBodyBaseResponse =
                        if (!TextUtils.isEmpty(errorBody))
                            errorBody.fromJson<BaseResponse>(BaseResponseType().type)
                        else null
                    Log.d("BaseResponse", "ErrorBody: " + errorBodyBaseResponse + ", Type: BaseResponse")
                    if (errorBodyBaseResponse != null) {
                        errorBodyBaseResponse.pushHttpCodeAndMessageToBaseResponse(response)
                        errorBodyBaseResponse.baseResponseReact()
                        if (!errorBodyBaseResponse.isCriticalError)
                            // A critical BaseResponse error does not stop here; it falls through
                            // and is logged with the HTTP code.
                            return@run null //a non-critical error ends here with no result
                    }
                }
                if (result != null) {
                    result.baseResponseReact()
                    // The OK reaction runs only for an ok parsed GdpResponse, never for the
                    // BaseResponse fallback.
                    if (result.isOk()) result.onOkReaction()?.invoke()
                } else {
                    Log.e("BaseResponse", "HttpCode[${response.code()}] HttpMessage[${response.message()}]")
                }
                result
            }
        } catch (ex: Exception) {
            // Any exception while parsing or reacting yields a null result instead of escaping.
            ex.elog("BaseResponse")
            null
        }
    } catch (ex: Exception) {
        ex.elog(scope::class.java.simpleName ?: "Unknown")
    }
    // onDone is always posted to the main scope, even when toReturn is null.
    scope.main(RecoverPasswordCallback(onDone, toReturn))
}

/**
 * Copies the HTTP code and message of the Retrofit response onto this response.
 */
private fun BaseResponse.pushHttpCodeAndMessageToBaseResponse(response: Response<*>) {
    httpCode = response.code()
    httpMessage = response.message()
}

/**
 * Runs at most one reaction: an exact HTTP code match, else an "any code other than" match, else a
 * message match (ignoring case).
 */
private fun BaseResponse.baseResponseReact() {
    val codeReaction = httpCodeReactions.firstOrNull { it.code == httpCode }
        ?: httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan }
    if (codeReaction != null) {
        codeReaction.react(httpCode)
    } else {
        messageReactions.firstOrNull { it.message.equals(message, true) }?.react(message)
    }
}

/**
 * Parses this JSON into type; a parse error is logged and gives null.
 */
private fun <T> String.fromJson(type: Type): T? = try {
    Gson().fromJson<T>(this, type)
} catch (e: Exception) {
    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
    null
}
