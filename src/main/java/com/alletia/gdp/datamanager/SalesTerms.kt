/*
 * Fetches the sales terms with a blocking Retrofit call and passes the parsed reply, or null on
 * failure, to scope.main inside a SalesTermsCallback with onReady. readSalesTerms falls back from
 * the body to the error body and stamps the HTTP code and message onto the result. It then runs
 * react, which picks one reaction from the response's code or message rules. parseJson turns blank
 * or malformed JSON into null instead of throwing.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.GetSalesTermsResponse
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse

import java.lang.reflect.Type

import kotlinx.coroutines.CoroutineScope

import retrofit2.Response

fun fetchSalesTerms(scope: CoroutineScope, onReady: (String?) -> Unit) {

    // The outer catch covers the request itself and the inner one covers parsing and reactions.
    // Either failure becomes a null response, each logged under its own tag.
    val response =
      try {
        val httpResponse = Datamanager.service.getSalesTerms().execute()
        try {
          readSalesTerms(httpResponse)
        } catch (e: Exception) {
          e.elog("BaseResponse")
          null
        }
      } catch (e: Exception) {
        e.elog(scope.javaClass.simpleName ?: "Unknown")
        null
      }

    scope.main(SalesTermsCallback(onReady, response))
}

private fun readSalesTerms(httpResponse: Response<GetSalesTermsResponse>): GetSalesTermsResponse? {
    var salesTerms: GetSalesTermsResponse? = httpResponse.body()
    // Lazy so the error body, which OkHttp lets you consume only once, is read at most once and
    // shared by both parses. A missing body becomes "{}".
    val errorJson by lazy { httpResponse.errorBody()?.string() ?: "{}" }
    if (salesTerms == null) {
      salesTerms = parseJson(
        errorJson,
        object : TypeToken<GetSalesTermsResponse>() {}.type)
    }
    (salesTerms as? BaseResponse)?.apply {
      httpCode = httpResponse.code()
      httpMessage = httpResponse.message()
    }

    // Nothing usable came back: read the error body as a plain BaseResponse so its reactions still run
    if (salesTerms == null) {
      val error: BaseResponse? = parseJson(
        errorJson,
        object : TypeToken<BaseResponse>() {}.type)
      Log.d("BaseResponse", "ErrorBody: $error, Type: BaseResponse")
      if (error != null) {
        error.httpCode = httpResponse.code()
        error.httpMessage = httpResponse.message()
        react(error)
        // A non-critical error ends here. A critical one falls through and, with salesTerms still
        // null, reaches the error log below and also returns null.
        if (!error.isCriticalError) {
          return null
        }
      }
    }

    val base = salesTerms as? BaseResponse
    if (base != null) {
      react(base)
      // onOkReaction runs only after the code or message reaction has run.
      if (base.isOk()) base.onOkReaction()?.invoke()
    } else {
      Log.e("BaseResponse", "HttpCode[${httpResponse.code()}] HttpMessage[${httpResponse.message()}]")
    }
    return salesTerms
}

// An exact http code match wins, then an "any code other than" match, then a message match
private fun react(base: BaseResponse) {
    // Example: with code 401 and rules [code 500, anyCodeOtherThan 200], no exact match exists, so
    // the second rule fires because 401 differs from 200.
    val codeReaction = base.httpCodeReactions.firstOrNull { it.code == base.httpCode }
      ?: base.httpCodeReactions.firstOrNull {
        it.anyCodeOtherThan != null && base.httpCode != it.anyCodeOtherThan
      }
    // Message matching ignores case and is used only when no code rule matched.
    val messageReaction = base.messageReactions.firstOrNull { it.message.equals(base.message, true) }
    if (codeReaction != null) {
      codeReaction.react(base.httpCode)
    } else {
      messageReaction?.react(base.message)
    }
}

private fun <T> parseJson(json: String, type: Type): T? =
    if (!TextUtils.isEmpty(json)) {
      try {
        Gson().fromJson<T>(json, type)
      } catch (e: Exception) {
        Log.e("ObjectExtensions", "Error: " + e.localizedMessage, e)
        null
      }
    } else {
      null
    }
