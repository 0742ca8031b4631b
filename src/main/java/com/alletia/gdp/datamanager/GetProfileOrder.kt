package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.requests.ProfileOrderParams
import com.alletia.gdp.datamanager.requests.ProfileOrderRequest
import com.alletia.gdp.datamanager.responses.ProfileOrderResponse
import com.alletia.gdp.model.Order
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Runs a blocking call, so it must not be on the main thread; onReady is always posted to the main
 * thread, with a null order on any failure.
 */
internal fun CoroutineScope.getProfileOrder(salesId: String, onReady: (success: Boolean, salesId: String, order: Order?) -> Unit) {
  var result: ProfileOrderResponse? = null

  try {
    val profileOrderRequest = ProfileOrderRequest(ProfileOrderParams(salesId))
    val httpResponse = Datamanager.service.getProfileOrder(profileOrderRequest).execute()
    result = run {
      try {
        var response: ProfileOrderResponse? = httpResponse.body()?.also {
          (it as? BaseResponse)?.apply {
            httpCode = httpResponse.code()
            httpMessage = httpResponse.message()
          }
        }
        val errorJson by lazy { httpResponse.errorBody()?.string() ?: "{}" }

        // A null body means a non-2xx reply, so the error body is parsed as the same response type
        // instead.
        if (response == null) {
          response = errorJson.fromJson(ProfileOrderTypeToken())
          (response as? BaseResponse)?.apply {
            httpCode = httpResponse.code()
            httpMessage = httpResponse.message()
          }
        }

        // Falls back to a plain BaseResponse only when the typed parse failed; the error body can
        // be read once, so this parse reuses the text read above.
        if (response == null) {
          val baseResponse = errorJson.fromJson<BaseResponse>(ProfileOrderBaseTypeToken())
          Log.d("BaseResponse", "ErrorBody: $baseResponse, Type: BaseResponse")
          baseResponse?.apply {
            httpCode = httpResponse.code()
            httpMessage = httpResponse.message()
            reactTo(this)
            // Critical errors fall through and still return the null response.
            if (!isCriticalError) return@run null  // Non-critical errors end here without a result
          }
        }

        // Reaction
        (response as? BaseResponse)?.apply {
          // Only an ok typed response reaches the OK reaction; a null one is logged with its HTTP
          // status.
          reactTo(this)
          if (isOk()) onOkReaction()?.invoke()
        } ?: Log.e("BaseResponse", "HttpCode[${httpResponse.code()}] HttpMessage[${httpResponse.message()}]")

        response
      } catch (ex: Exception) {
        ex.elog("BaseResponse")
        null
      }
    }
  } catch (ex: Exception) {
    // Any failure leaves result null, but the callback below still runs.
    ex.elog(javaClass.simpleName ?: "Unknown")
  }
  main(ProfileOrderCallback(onReady, result))
}

// Parses the JSON, returning null when it is empty or cannot be parsed
private fun <T> String.fromJson(typeToken: TypeToken<T>): T? =
  if (!TextUtils.isEmpty(this)) {
    try {
      Gson().fromJson<T>(this, typeToken.type)
    } catch (e: Exception) {
      Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
      null
    }
  } else null

private fun reactTo(response: BaseResponse) {
  // An exact code match wins over an "any code other than" rule, and the first match in list order
  // is used.
  val reactionToCode = response.httpCodeReactions.firstOrNull { it.code == response.httpCode }
    ?: response.httpCodeReactions.firstOrNull {  it.anyCodeOtherThan != null && response.httpCode != it.anyCodeOtherThan }
  val reactionToMessage = response.messageReactions.firstOrNull { it.message.equals(response.message, true) }

  // Message reactions apply only when no code reaction matched.
  if (reactionToCode == null)
    reactionToMessage?.react(response.message)
  else
    reactionToCode.react(response.httpCode)
}
