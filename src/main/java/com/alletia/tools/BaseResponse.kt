package com.alletia.tools

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.skotlinextensions.elog
import retrofit2.Response

/**
 * Base từ response WS trả về.
 */
open class BaseResponse {

    /**
     * WS result code ("ok" on success). Not named result, which subclasses use for their payload.
     */
    var wsResult: String = "KO"

    var strMsg: String = ""

    /**
     * Alias of strMsg; reading or writing either changes both.
     */
    var message: String
        get() = strMsg
        set(value) {
            strMsg = value
        }

    /**
     * Http code được trả về với API này, ở dạng số.
     */
    var httpCode: Int = 200

    /**
     * Nội dung message trả về theo http request.
     */
    var httpMessage: String? = null

    var error: String? = null

    /**
     * Kiểm tra cả httpCode (2xx hoặc 0) VÀ OK của WS.
     */
    open fun isOk(): Boolean {
        // Code 0 counts as HTTP success alongside any 2xx; for example 204 passes since 204 / 100
        // == 2, while 302 fails.
        val httpOk = httpCode == 0 || httpCode / 100 == 2
        // The WS result is compared to getOKResult() ignoring case, so "OK" and "ok" both pass; a
        // subclass changing getOKResult() changes what counts as success.
        return httpOk && wsResult.equals(getOKResult(), true)
    }

    /**
     * Khi KO WS, lấy message.
     */
    open fun getBaseMessage(): String = "There was an error"

    open fun onOkReaction(): (() -> Unit)? = null

    open fun getHttpCodeReactions(): List<HttpCodeReaction> = emptyList()

    open fun getMessageReactions(): List<MessageReaction> = emptyList()

    val httpCodeReactions: List<HttpCodeReaction>
        @JvmName("httpCodeReactions") get() = getHttpCodeReactions()

    val messageReactions: List<MessageReaction>
        @JvmName("messageReactions") get() = getMessageReactions()

    open fun onCriticalError() {}

    /**
     * Subclasses may override this, but by default it only mirrors triggerDoNotContinue.
     */
    open fun isCriticalError(): Boolean = triggerDoNotContinue

    val isCriticalError: Boolean
        @JvmName("isCriticalErrorValue") get() = isCriticalError()

    override fun toString(): String = "BaseResponse(result='$wsResult', message='$message', httpCode=$httpCode, httpMessage=$httpMessage)"

    var triggerDoNotContinue: Boolean = false

    open fun getOKResult(): String = "ok"
}

/**
 * Returns without calling action when the response is null and nulls are not allowed, or when it
 * reports a critical error. Any exception thrown by action is caught and logged, never rethrown.
 */
inline fun <reified T : BaseResponse?> T.runIfValid(allowNullResponse: Boolean = true, action: (T?, isOk: Boolean) -> Unit) {
    try {
        if (this == null && !allowNullResponse) {
            Log.d("BaseResponse", "Disallowed null response")
            return
        } else if (this != null && this.isCriticalError()) {
            onCriticalError()
            return
        }
        action(this, safeIsOk)
    } catch (exc: Exception) {
        Log.e(this?.javaClass?.simpleName ?: "BaseResponse", "Error: ${exc.localizedMessage}", exc)
    }
}

/**
 * Each reaction built here sets triggerDoNotContinue on this response when it fires.
 */
fun <T : BaseResponse> T.getHttpCodeReaction(code: Int) = HttpCodeReaction(code) { triggerDoNotContinue = true }

/**
 * Fires for every HTTP code except the given one.
 */
fun <T : BaseResponse> T.getHttpCodeReactionanyOther(code: Int) = HttpCodeReaction(anyCodeOtherThan = code) { triggerDoNotContinue = true }

fun <T : BaseResponse> T.getMessageReaction(message: String) = MessageReaction(message) { triggerDoNotContinue = true }

val BaseResponse?.safeIsOk: Boolean get() = this != null && this.isOk()

/**
 * Falls back to defaultMessage when the response is null or its message is null or empty.
 */
fun BaseResponse?.safeMessage(defaultMessage: String): String? {
    return if (!this?.message.isNullOrEmpty() && this != null) this.message else defaultMessage
}

/**
 * Any exception is logged and turned into a null result. A body that parses as a BaseResponse gets
 * the HTTP code and message of this response copied onto it.
 */
inline fun <reified T : Any> Response<T>.getBodyOrError(useMoshi: Boolean = false): T? {
    return try {
        var bodyType: T? = this.body()
        if (bodyType != null && bodyType is BaseResponse) {
            bodyType.httpCode = this.code()
            bodyType.httpMessage = this.message()
        }

        var errorText = "{}"
        if (bodyType == null) {
            //Si bodyType == null
            errorText = this.errorBody()?.string() ?: "{}"
            bodyType = if (!TextUtils.isEmpty(errorText)) {
                try {
                    if (useMoshi) {
                        val moshi = getMoshi()
                        //Si bodyType == null
                        moshi.adapter(T::class.java).fromJson(errorText)
                    } else {
                        val gson = Gson()
                        //Si bodyType == null
                        gson.fromJson(errorText, object : TypeToken<T>() {}.type)
                    }
                } catch (exc: Exception) {
                    Log.e("ObjectExtensions", "Error: ${exc.localizedMessage}", exc)
                    null
                }
            } else {
                null
            }

            //Si el objeto es del tipo BaseResponse(Subsclase)
            if (bodyType != null && bodyType is BaseResponse) {
                bodyType.httpCode = this.code()
                bodyType.httpMessage = this.message()
            }
        }

        //Casteo el tipo en bodyType base de la relacion de clase hija -- Padre
        if (bodyType == null) {

            //Obtenemos el error body en el contexto generico
            val errorBody: String? = errorText
            val jsonBody = errorBody ?: "{}"
            // If the error body cannot be read as T, it is read again as a plain BaseResponse so
            // its reactions can still run.
            val baseType: BaseResponse? = if (!TextUtils.isEmpty(jsonBody)) {
                try {
                    if (useMoshi) {
                        val moshi = getMoshi()
                        moshi.adapter(BaseResponse::class.java).fromJson(jsonBody)
                    } else {
                        val gson = Gson()
                        gson.fromJson(jsonBody, BaseResponseTypeToken().type)
                    }
                } catch (exc: Exception) {
                    Log.e("ObjectExtensions", "Error: ${exc.localizedMessage}", exc)
                    null
                }
            } else {
                null
            }

            Log.d("BaseResponse", "ErrorBody: ${baseType.toString()}, Type: BaseResponse")

            if (baseType != null) {
                baseType.httpCode = this.code()
                baseType.httpMessage = this.message()
                // Reacciones según el código.
                val httpCodeReaction = baseType.httpCodeReactions.firstOrNull { it.code == baseType.httpCode }
                    ?: baseType.httpCodeReactions.firstOrNull {
                        it.anyCodeOtherThan != null && baseType.httpCode != it.anyCodeOtherThan
                    }
                //Obtener el mensaje reaction
                val messageReaction = baseType.messageReactions.find {
                    // Message reactions match case-insensitively and run only when no HTTP code
                    // reaction was found.
                    it.message.equals(baseType.message, true)
                }

                // Ejecutar reacciones HTTP o mensaje
                if (httpCodeReaction != null) {
                    httpCodeReaction.react(baseType.httpCode)
                } else {
                    messageReaction?.react(baseType.message)
                }

                // Si no hay error crítico, no continuar.
                if (!baseType.isCriticalError()) {
                    return null
                }
            }
        }

        val baseResponse = bodyType as? BaseResponse
        if (baseResponse != null) {
            // Reacciones según el código.
            val httpCodeReaction = baseResponse.httpCodeReactions.firstOrNull { it.code == baseResponse.httpCode }
                ?: baseResponse.httpCodeReactions.firstOrNull {
                    it.anyCodeOtherThan != null && baseResponse.httpCode != it.anyCodeOtherThan
                }
            //Obtener el mensaje reaction
            val messageReaction = baseResponse.messageReactions.find {
                it.message.equals(baseResponse.message, true)
            }

            // Ejecutar reacciones HTTP o mensaje
            if (httpCodeReaction != null) {
                httpCodeReaction.react(baseResponse.httpCode)
            } else {
                messageReaction?.react(baseResponse.message)
            }

            // The ok reaction runs after any code or message reaction, and only when the response
            // is ok and one is defined.
            if (baseResponse.isOk()) {
                baseResponse.onOkReaction()?.invoke()
            }
        }

        //Preguntar si sigue siendo null
        if (baseResponse == null) {
            Log.e("BaseResponse", "HttpCode[${this.code()}] HttpMessage[${this.message()}]")
        }

        bodyType
    } catch (exc: Exception) {
        exc.elog("BaseResponse")
        null
    }
}
