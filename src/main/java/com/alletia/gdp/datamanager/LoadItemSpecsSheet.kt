/*
 * Fetches an item's specification sheet by product id, decodes its base64 PDF and passes the
 * outcome to onReady through main. The request uses Retrofit's synchronous execute, so it blocks
 * the calling thread. handleItemSpecsResponse takes the success body, or else parses the error
 * body first as a PdfResponse and then as a plain BaseResponse. Each time it copies the HTTP code
 * and message onto the result and runs the reactions registered for it.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.alletia.gdp.datamanager.requests.ItemSpecsSheetParams
import com.alletia.gdp.datamanager.requests.ItemSpecsSheetRequest
import com.alletia.gdp.datamanager.responses.PdfResponse
import com.alletia.skotlinextensions.decodeBase64ToByteArray
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal fun CoroutineScope.loadItemSpecsSheet(productId: String, onReady: (Boolean, String, ByteArray?) -> Unit) {
	val genericPdfResponse = try {
		val request = ItemSpecsSheetRequest(ItemSpecsSheetParams(productId))
		val call = Datamanager.service.getItemSpecsSheet(request)
		val response = call.execute()

		// If the handler returns something other than a PdfResponse, this cast throws, and the
		// catch below turns that into null.
		handleItemSpecsResponse(response) as PdfResponse?
	} catch (exception: Exception) {
		exception.elog(javaClass.simpleName)
		null
	}

	// A null anywhere in this chain leaves the bytes null, for example after a failed request or
	// when the result has no base64pdf.
	val pdfByteArray = genericPdfResponse?.result?.base64pdf?.decodeBase64ToByteArray()

	main(PdfSheetReady(onReady, genericPdfResponse, pdfByteArray))
}

private fun handleItemSpecsResponse(response: Response<*>): Any? {
	try {
		var responseBody = response.body()

		if (responseBody != null) {
			(responseBody as? BaseResponse)?.run {
				httpCode = response.code()
				httpMessage = response.message()
			}
		}

		// This is lazy, so the error body is read only when the success body is null. A missing
		// error body becomes "{}", which passes the emptiness checks below.
		val errorBodyString by lazy { response.errorBody()?.string() ?: "{}" }
		if (responseBody == null) {
			// The error body is consumed by string(), so the parse below reuses this text.
			responseBody = if (!TextUtils.isEmpty(errorBodyString)) {
				try {
					Gson().fromJson<Any>(errorBodyString, PdfResponseType().type)
				} catch (e: Exception) {
					Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
					null
				}
			} else {
				null
			}

			(responseBody as? BaseResponse)?.run {
				httpCode = response.code()
				httpMessage = response.message()
			}
		}

		// The error body could not be read as the expected type, so read it as a plain BaseResponse
		if (responseBody == null) {
			val errorBody: BaseResponse? = if (!TextUtils.isEmpty(errorBodyString)) {
				try {
					Gson().fromJson<BaseResponse>(errorBodyString, BaseResponseType().type)
				} catch (e: Exception) {
					Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
					null
				}
			} else {
				null
			}

			Log.d("BaseResponse", "ErrorBody: $errorBody, Type: BaseResponse")

			errorBody?.run {
				httpCode = response.code()
				httpMessage = response.message()
				react()
				// A non-critical error returns null here. A critical error falls through, but
				// responseBody is still null, so the method logs the code and message and also
				// returns null.
				if (!isCriticalError) {
					return null
				}
			}
		}

		(responseBody as? BaseResponse)?.apply {
			react()
			// onOkReaction may return no callback, and any callback it returns runs only when isOk
			// holds.
			if (isOk()) onOkReaction()?.invoke()
		} ?: run {
			Log.e("BaseResponse", "HttpCode[${response.code()}] HttpMessage[${response.message()}]")
		}

		return responseBody
	} catch (e: Exception) {
		e.elog("BaseResponse")
		return null
	}
}

// Runs the reaction registered for the HTTP code, or else the one registered for the message
private fun BaseResponse.react() {
	// An exact code match wins. Otherwise the first entry whose anyCodeOtherThan differs from
	// httpCode is used, so anyCodeOtherThan 200 matches httpCode 404.
	val httpCodeReaction = httpCodeReactions.firstOrNull { ith -> ith.code?.run { this == httpCode } == true }
		?: run {
			httpCodeReactions.firstOrNull { ith -> ith.anyCodeOtherThan?.run { httpCode != this } == true }
		}

	// The comparison ignores case, so the message "Error" matches a reaction registered for
	// "error".
	val messageReaction = messageReactions.firstOrNull { ith -> ith.message.equals(message, true) }

	if (httpCodeReaction == null) {
		messageReaction?.react(message)
	} else {
		httpCodeReaction.react(httpCode)
	}
}
