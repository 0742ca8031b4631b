package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.requests.LoginParams
import com.alletia.gdp.datamanager.requests.LoginRequest
import com.alletia.gdp.datamanager.responses.LoginResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

/**
 * Runs the login call synchronously on the calling scope, then hands the result to onDone on the
 * main thread. Any exception leaves the result null, which reports failure.
 */
internal fun loginCoroutine(scope: CoroutineScope, email: String, password: String, onDone: (Boolean, String) -> Unit) {
    var login: LoginResponse? = null
    try {
        val request = LoginRequest(LoginParams(email, password))
        login = Datamanager.service.login(request).execute().parseLoginResponse() as LoginResponse?
    }
    catch (ex: Exception) {
        ex.elog(scope.javaClass.simpleName ?: "Unknown")
    }
    // The email is stored and the profile synced only for a successful response, before the
    // callback is posted.
    if (login.safeIsOk) {
        GdpPreferences.email = email
        Datamanager.syncProfile()
    }
    scope.main(LoginResultCallback(onDone, login))
}

// Takes the body, or else the error body parsed as a login response, and runs the
// reactions declared by the response. A non-critical error body yields null.
private fun Response<*>.parseLoginResponse(): Any? {
    return try {
        var result: Any? = body()
        (result as? BaseResponse)?.applyHttpStatus(this)
        val errorJson by lazy { errorBody()?.string() ?: "{}" }
        if (result == null) {
            // A missing error body becomes "{}", so Gson builds an empty response instead of
            // failing.
            result = if (!TextUtils.isEmpty(errorJson)) {
                try {
                    Gson().fromJson<LoginResponse>(errorJson, object : TypeToken<LoginResponse>() {}.type)
                } catch (e: Exception) {
                    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                    null
                }
            } else {
                null
            }
            (result as? BaseResponse)?.applyHttpStatus(this)
        }
        // Reached only when neither the body nor the error body parsed as a login response. The
        // error body text read above is reused here.
        if (result == null) {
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
                error.applyHttpStatus(this)
                error.runReactions()
                // A non-critical error returns null straight away, so the reactions below do not
                // run a second time.
                if (!error.isCriticalError) {
                    return null
                }
            }
        }
        // A parsed result has its reactions run here, including the ok reaction when it is ok.
        val base = result as? BaseResponse
        if (base != null) {
            base.runReactions()
            if (base.isOk()) base.onOkReaction()?.invoke()
        } else {
            Log.e("BaseResponse", "HttpCode[${code()}] HttpMessage[${message()}]")
        }
        result
    } catch (e: Exception) {
        e.elog("BaseResponse")
        null
    }
}

private fun BaseResponse.applyHttpStatus(response: Response<*>) {
    httpCode = response.code()
    httpMessage = response.message()
}

// An exact http code reaction wins over an "any code other than" one; message reactions only run when no http code reaction matches.
private fun BaseResponse.runReactions() {
    val httpReaction = httpCodeReactions.firstOrNull { it.code == httpCode }
        ?: httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && it.anyCodeOtherThan != httpCode }
    val messageReaction = messageReactions.firstOrNull { it.message.equals(message, ignoreCase = true) }
    if (httpReaction == null) {
        messageReaction?.react(message)
    } else {
        httpReaction.react(httpCode)
    }
}
