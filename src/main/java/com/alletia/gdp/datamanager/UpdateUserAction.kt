/*
 * Sends a user profile update and turns the HTTP reply into a GdpResponse, or null. The parse
 * block prefers the success body. Without one, it decodes the error body first as a GdpResponse
 * and then as a plain BaseResponse. Any BaseResponse it obtains gets the HTTP status code and
 * message copied onto it and fires its code or message reaction. A non-critical BaseResponse error
 * ends in null, and so does an exception in the request, the parsing or the final cast. Either way
 * the profile is then resynced and onReady is invoked through main with whatever response was
 * kept.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.alletia.gdp.datamanager.requests.UpdateUserParams
import com.alletia.gdp.datamanager.requests.UpdateUserRequest
import com.alletia.gdp.datamanager.responses.base.GdpResponse
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.updateUserAction(
    email: String,
    firstName: String,
    lastName: String,
    phone: String,
    company: String,
    vatNumber: String,
    onReady: (Boolean, String?) -> Unit
) {
    val response: GdpResponse? = try {
        val call = UpdateUserRequest(UpdateUserParams(email, firstName, lastName, phone, company, email, vatNumber = vatNumber))

        // Any exception thrown while executing the request lands in the outer catch, leaving
        // response null, and syncProfile and onReady still run.
        val httpResponse = Datamanager.service.updateUser(call).execute()
        val parsed: Any? = try {
            run parse@{
                var result: Any? = httpResponse.body()
                (result as? BaseResponse)?.let { t ->
                    t.httpCode = httpResponse.code()
                    t.httpMessage = httpResponse.message()
                }
                // Lazy so the error body is read at most once, and only when there is no success
                // body; a missing error body yields the text "{}".
                val errorJson by lazy { httpResponse.errorBody()?.string() ?: "{}" }

                if (result == null) {
                    // Empty error text skips decoding entirely and leaves result null.
                    result = if (!TextUtils.isEmpty(errorJson)) {
                        try {
                            Gson().fromJson<Any>(errorJson, GdpResponseTypeToken().type)
                        } catch (ex: Exception) {
                            Log.e("ObjectExtensions", "Error: ${ex.localizedMessage}", ex)
                            null
                        }
                    } else {
                        null
                    }
                    (result as? BaseResponse)?.let { t ->
                        t.httpCode = httpResponse.code()
                        t.httpMessage = httpResponse.message()
                    }
                }

                // Reached only if the error body did not parse as the success type; its text read
                // above is reused here.
                if (result == null) {
                    // Procesar respuesta de error
                    val t: BaseResponse? = if (!TextUtils.isEmpty(errorJson)) {
                        try {
                            Gson().fromJson<BaseResponse>(errorJson, BaseResponseTypeToken().type)
                        } catch (ex: Exception) {
                            Log.e("ObjectExtensions", "Error: ${ex.localizedMessage}", ex)
                            null
                        }
                    } else {
                        null
                    }
                    Log.d("BaseResponse", "ErrorBody: $t, Type: BaseResponse")
                    if (t != null) {
                        t.httpCode = httpResponse.code()
                        t.httpMessage = httpResponse.message()
                        // An exact code match wins; otherwise the first reaction whose
                        // anyCodeOtherThan is set and differs from the code is taken, e.g. code
                        // 401 with anyCodeOtherThan 200 selects that reaction. A chosen code
                        // reaction suppresses the message reaction, which matches the text
                        // ignoring case.
                        val httpCodeReact = t.httpCodeReactions.firstOrNull { f -> f.code == t.httpCode }
                            ?: t.httpCodeReactions.firstOrNull { f -> f.anyCodeOtherThan != null && t.httpCode != f.anyCodeOtherThan }
                        val messageReact = t.messageReactions.firstOrNull { f -> f.message.equals(t.message, true) }

                        if (httpCodeReact == null) {
                            messageReact?.react(t.message)
                        } else {
                            httpCodeReact.react(t.httpCode)
                        }

                        // Only a critical error falls through to the status log below
                        if (!t.isCriticalError) return@parse null
                    }
                }

                (result as? BaseResponse)?.apply {
                    // Same selection as for the error body, applied to whichever result was kept;
                    // onOkReaction runs only after it and only when isOk holds. If result is null
                    // or not a BaseResponse, only the status line is logged.
                    val httpCodeReact = this.httpCodeReactions.firstOrNull { f -> f.code == this.httpCode }
                        ?: this.httpCodeReactions.firstOrNull { f -> f.anyCodeOtherThan != null && this.httpCode != f.anyCodeOtherThan }
                    val messageReact = this.messageReactions.firstOrNull { f -> f.message.equals(this.message, true) }

                    if (httpCodeReact == null) {
                        messageReact?.react(this.message)
                    } else {
                        httpCodeReact.react(this.httpCode)
                    }

                    if (this.isOk()) this.onOkReaction()?.invoke()
                } ?: Log.e(
                    "BaseResponse",
                    "HttpCode[${httpResponse.code()}] HttpMessage[${httpResponse.message()}]"
                )

                result
            }
        } catch (ex: Exception) {
            // An exception thrown while reading the error body or inside a reaction discards the
            // result as null.
            elog(ex, "BaseResponse")
            null
        }
        // A parsed value that is not a GdpResponse throws here and is caught below as null.
        parsed as GdpResponse?
    } catch (ex: Exception) {
        elog(ex, this::class.java.simpleName ?: "Unknown")
        null
    }

    // Runs after every attempt, failed or not, and before onReady is dispatched.
    Datamanager.syncProfile()
    main {
        UpdateUserReadyCallback(onReady, response).invoke()
    }
}
