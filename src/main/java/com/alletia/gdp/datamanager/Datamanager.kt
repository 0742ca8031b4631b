package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.alletia.gdp.datamanager.responses.PaymentMethodsResponse
import com.alletia.gdp.model.PaymentMode
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope

class Datamanager {

    companion object {
        /**
         * Runs the request synchronously on the calling scope's thread, then hands the outcome to
         * onReady through main. onReady runs even on failure, with a null response.
         */
        fun CoroutineScope.getPaymentMethods(onReady: (isOk: Boolean?, message: String?, list: List<PaymentMode>?) -> Unit) {
            var response: PaymentMethodsResponse? = null

            try {
                // Each return path of this block yields a BaseResponse or null. Any exception
                // inside it becomes null, so the final cast only sees null or a parsed response.
                val p = service.getPaymentMethods().execute().run response@{
                    var tmp: BaseResponse?

                    try {
                        // Try to convert the body
                        tmp = body() as? BaseResponse
                        tmp?.httpCode = code()
                        tmp?.httpMessage = message()

                        // If body is null, probably has something at error body
                        var errorBody = "{}"

                        if (tmp == null) {
                            // Reading errorBody consumes its stream, so a later read in this block
                            // may get an empty string instead of the same text.
                            errorBody = errorBody()?.string() ?: "{}"

                            tmp = if (!TextUtils.isEmpty(errorBody)) {
                                try {
                                    // The error body is first parsed as a PaymentMethodsResponse,
                                    // so a typed error payload still reaches onReady with its
                                    // fields.
                                    Gson().fromJson<Any>(errorBody, PaymentMethodsResponseToken().type) as? BaseResponse
                                } catch (e: Exception) {
                                    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                                    null
                                }
                            } else {
                                null
                            }

                            tmp?.httpCode = code()
                            tmp?.httpMessage = message()
                        }

                        // If body and errorBody gave nothing, parse the error body as a plain BaseResponse
                        // and run its reactions; the result stays null
                        if (tmp == null) {
                            // When this read comes back empty or blank, no reactions run and the
                            // result stays null.
                            errorBody = errorBody()?.string() ?: "{}"
                            val errorResponse: BaseResponse? = if (!TextUtils.isEmpty(errorBody)) {
                                try {
                                    Gson().fromJson<BaseResponse>(errorBody, BaseResponseToken().type)
                                } catch (e: Exception) {
                                    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                                    null
                                }
                            } else {
                                null
                            }

                            Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")

                            errorResponse?.run {
                                this.httpCode = code()
                                this.httpMessage = message()

                                // An exact code match wins. Otherwise the first reaction whose
                                // anyCodeOtherThan differs from httpCode applies. A code reaction
                                // suppresses any message reaction.
                                val codeReaction = httpCodeReactions.find {
                                    it.code == httpCode
                                } ?: httpCodeReactions.find {
                                    it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan
                                }

                                val reaction = messageReactions.find {
                                    it.message.equals(
                                        message,
                                        true
                                    )
                                }

                                if (codeReaction == null) {
                                    reaction?.react(message)
                                } else {
                                    codeReaction.react(httpCode)
                                }

                                // The result is null either way: a non-critical error returns
                                // here, and a critical one falls through with tmp still null.
                                if (!isCriticalError) return@response null
                            }

                        }

                        // Go for the reactions and onOkReaction
                        tmp?.run {
                            val codeReaction = httpCodeReactions.find {
                                it.code == httpCode
                            } ?: httpCodeReactions.find {
                                it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan
                            }

                            val reaction = messageReactions.find { it.message.equals(message, true) }

                            if (codeReaction == null) {
                                reaction?.react(message)
                            } else {
                                codeReaction.react(httpCode)
                            }

                            // onOkReaction runs for any parsed response, error bodies included,
                            // not only successful ones.
                            onOkReaction()?.invoke()
                        }

                        if (tmp == null) {
                            Log.e("BaseResponse", "HttpCode[${code()}] HttpMessage[${message()}]")
                        }

                        tmp
                    } catch (ex: Exception) {
                        ex.elog("BaseResponse")
                        null
                    }
                }
                
                // A body of another BaseResponse subtype makes this cast throw. The outer catch
                // then logs it and response stays null.
                response = p as PaymentMethodsResponse?
            } catch (ex: Exception) {
                ex.elog("${this@getPaymentMethods.javaClass.simpleName ?: "Unknown"}")
            }

            main(PaymentMethodsCallback(onReady, response))
        }
    }

}
