/*
 * Fetches the cart with a blocking Retrofit call and turns the reply into a CartResponse. If the
 * reply is ok, the cart token and table are stored in GdpBasketPreferences, and the result then
 * goes to onReady through main. Parsing falls back from the success body to the error body and
 * stamps each parsed response with the HTTP code and message. It then fires the response's code or
 * message reaction. Any exception is logged and treated as a null response.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.alletia.gdp.datamanager.requests.CartRequest
import com.alletia.gdp.datamanager.requests.base.GdpParamsCart
import com.alletia.gdp.datamanager.responses.CartResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.objects.GdpBasketPreferences
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response
import java.lang.reflect.Type

fun CoroutineScope.getCart(onReady: (Boolean, String) -> Unit) {
  val response = try {
    // execute() blocks until the reply arrives, so it runs on whatever thread the calling
    // coroutine uses.
    val retroResponse = Datamanager.service.getCart(
      body = CartRequest(GdpParamsCart())
    ).execute()
    parseCartResponse(retroResponse)
  } catch (ex: Exception) {
    elog(ex, this::class.java.simpleName ?: "Unknown")
    null
  }
  // The stored cart token and table change only for an ok response that carries a cart table;
  // otherwise the previous values stay.
  if (response.safeIsOk && response?.result != null) {
    response.result?.cartTable?.let {
      GdpBasketPreferences.cartToken = it.cartToken
      GdpBasketPreferences.cartTable = it
    }
  }
  main(GetCartReadyCallback(onReady, response))
}

/**
 * Takes the body, else the error body read as a [CartResponse]; when neither is there the error body
 * is read as a plain [BaseResponse] only to run its reactions, and null is returned.
 */
private fun parseCartResponse(retroResponse: Response<CartResponse>): CartResponse? {
  try {
    var response = retroResponse.body()
    (response as? BaseResponse)?.setHttpStatus(retroResponse)
    // Lazy, so the error body is read only when needed and at most once; a missing error body
    // becomes "{}".
    val errorJson by lazy { retroResponse.errorBody()?.string() ?: "{}" }
    if (response == null) {
      response = parseJson(errorJson, CartResponseToken().type)
      (response as? BaseResponse)?.setHttpStatus(retroResponse)
    }
    if (response == null) {
      // The error body text read above is reused here; this only matters when the first read gave
      // nothing usable.
      val baseResponse = parseJson<BaseResponse>(
        errorJson, BaseResponseTypeToken().type
      )
      Log.d("BaseResponse", "ErrorBody: $baseResponse, Type: BaseResponse")
      if (baseResponse != null) {
        baseResponse.setHttpStatus(retroResponse)
        baseResponse.runReactions()
        // A critical error skips this return but still ends in null, after the HTTP code and
        // message are logged below.
        if (!baseResponse.isCriticalError) return null
      }
    }
    val baseResponse = response as? BaseResponse
    if (baseResponse != null) {
      baseResponse.runReactions()
      // onOkReaction runs after the code or message reaction, and only for an ok response.
      if (baseResponse.isOk()) baseResponse.onOkReaction()?.invoke()
    } else {
      Log.e("BaseResponse", "HttpCode[${retroResponse.code()}] HttpMessage[${retroResponse.message()}]")
    }
    return response
  } catch (ex: Exception) {
    elog(ex, "BaseResponse")
    return null
  }
}

private fun BaseResponse.setHttpStatus(retroResponse: Response<*>) {
  httpCode = retroResponse.code()
  httpMessage = retroResponse.message()
}

/** Runs the reaction for the http code, or else the one for the message. */
private fun BaseResponse.runReactions() {
  // An exact code match wins; otherwise the first reaction with an anyCodeOtherThan different from
  // httpCode is used, e.g. httpCode 500 against anyCodeOtherThan 200.
  val codeReaction = httpCodeReactions.firstOrNull { it.code == httpCode }
    ?: httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan }
  val messageReaction = messageReactions.firstOrNull { it.message.equals(message, true) }
  if (codeReaction == null) {
    messageReaction?.react(message)
  } else {
    codeReaction.react(httpCode)
  }
}

private fun <T> parseJson(json: String, type: Type): T? =
  if (!TextUtils.isEmpty(json)) {
    try {
      Gson().fromJson<T>(json, type)
    } catch (e: Exception) {
      Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
      null
    }
  } else {
    null
  }
