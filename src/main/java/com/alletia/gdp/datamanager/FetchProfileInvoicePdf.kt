package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.alletia.gdp.datamanager.requests.ProfileInvoicePdfParams
import com.alletia.gdp.datamanager.requests.ProfileInvoicePdfRequest
import com.alletia.gdp.datamanager.responses.PdfResponse
import com.alletia.skotlinextensions.decodeBase64ToByteArray
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Will download in the background the PDF file for a single invoice from the logged in profile.
 *
 * @param invoiceId specify the ID of the invoice
 * @param onReady callback when function has completed with a status and message and the bytes of the PDF if
 * successful.
 */
suspend fun Datamanager.Companion.getProfileInvoicePdf(scope: CoroutineScope, invoiceId: String, onReady: (okStatus: Boolean, message: String, bytes: ByteArray?) -> Unit) {
  // Send the request and read the answer
  val response: PdfResponse? = try {
    // Blocking Retrofit call; any exception from the request or the parse ends in the outer catch
    // and yields a null response.
    val httpResponse = service.getProfileInvoicePdf(
      ProfileInvoicePdfRequest(ProfileInvoicePdfParams(invoiceId))
    ).execute()

    val body: Any? = try {
      run parse@{
        var body: Any? = httpResponse.body()
        (body as? BaseResponse)?.apply {
          httpCode = httpResponse.code()
          httpMessage = httpResponse.message()
        }
        val errorJson by lazy { httpResponse.errorBody()?.string() ?: "{}" }

        // No body: try to read the expected response from the error body
        if (body == null) {
          // A missing error body becomes "{}", so Gson produces an empty response object instead
          // of failing.
          body = if (!TextUtils.isEmpty(errorJson)) {
            try {
              Gson().fromJson<PdfResponse>(errorJson, PdfResponseTypeToken().type)
            }
            catch (e: Exception) {
              Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
              null
            }
          }
          else null
          (body as? BaseResponse)?.apply {
            httpCode = httpResponse.code()
            httpMessage = httpResponse.message()
          }
        }

        // Still nothing: read the error body as a base response and run its reactions
        if (body == null) {
          // The error body was consumed by the previous string() read, so that text is reused here.
          val errorResponse: BaseResponse? = if (!TextUtils.isEmpty(errorJson)) {
            try {
              Gson().fromJson<BaseResponse>(errorJson, BaseResponseTypeToken().type)
            }
            catch (e: Exception) {
              Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
              null
            }
          }
          else null
          Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")
          if (errorResponse != null) {
            errorResponse.httpCode = httpResponse.code()
            errorResponse.httpMessage = httpResponse.message()
            // An exact code match wins over a catch-all reaction that fires for any code other
            // than its own.
            val httpCodeReaction = errorResponse.httpCodeReactions.firstOrNull { it.code == errorResponse.httpCode }
              ?: errorResponse.httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && errorResponse.httpCode != it.anyCodeOtherThan }
            val messageReaction = errorResponse.messageReactions.firstOrNull { it.message.equals(errorResponse.message, true) }
            // Message reactions run only when no code reaction matched, so at most one reaction
            // fires per response.
            if (httpCodeReaction == null) {
              messageReaction?.react(errorResponse.message)
            }
            else {
              httpCodeReaction.react(errorResponse.httpCode)
            }
            // A non-critical error stops parsing here and the caller receives null; a critical one
            // continues with body still null.
            if (!errorResponse.isCriticalError) return@parse null
          }
        }

        // Run the reactions of the received response
        val baseResponse = body as? BaseResponse
        if (baseResponse != null) {
          val httpCodeReaction = baseResponse.httpCodeReactions.firstOrNull { it.code == baseResponse.httpCode }
            ?: baseResponse.httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && baseResponse.httpCode != it.anyCodeOtherThan }
          val messageReaction = baseResponse.messageReactions.firstOrNull { it.message.equals(baseResponse.message, true) }
          if (httpCodeReaction == null) {
            messageReaction?.react(baseResponse.message)
          }
          else {
            httpCodeReaction.react(baseResponse.httpCode)
          }
          // Runs after the code or message reaction, whether or not either one fired.
          if (baseResponse.isOk()) baseResponse.onOkReaction()?.invoke()
        }
        else {
          Log.e("BaseResponse", "HttpCode[${httpResponse.code()}] HttpMessage[${httpResponse.message()}]")
        }
        body
      }
    }
    catch (e: Exception) {
      e.elog("BaseResponse")
      null
    }
    // A body of another type throws ClassCastException, caught by the outer handler as a null
    // response.
    body as PdfResponse?
  }
  catch (e: Exception) {
    e.elog(scope.javaClass.simpleName ?: "Unknown")
    null
  }
  // Decoding happens off the main thread; a null response, result or base64pdf gives null bytes.
  val pdfBytes = response?.result?.base64pdf?.decodeBase64ToByteArray()

  // The callback is delivered on the main scope together with the raw response and the decoded
  // bytes.
  scope.main(PdfInvoiceCallback(onReady, response, pdfBytes))
}
