/*
 * Loads one page of products for a catalog through a blocking Retrofit call and turns the reply
 * into a ProductsResponse, falling back to parsing the error body when there is no success body.
 * Reactions registered on the response are run based on its HTTP code or message. Any products
 * found are stored in GdpProductHelper and preloaded. The outcome is then passed to onReady
 * through ProductsReadyAction inside main. Exceptions are caught and turned into a null response,
 * which still reaches the callback.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.alletia.gdp.datamanager.requests.ProductsByCatalogParams
import com.alletia.gdp.datamanager.requests.ProductsByCatalogRequest
import com.alletia.gdp.datamanager.responses.ProductsResponse
import com.alletia.gdp.model.Product
import com.alletia.gdp.model.preload
import com.alletia.gdp.objects.GdpProductHelper
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import com.alletia.tools.HttpCodeReaction
import com.alletia.tools.MessageReaction

import kotlinx.coroutines.CoroutineScope

import retrofit2.Response

internal suspend fun CoroutineScope.loadProductsByCatalog(catalog: String, catalogPage: Int, page: Int, onReady: (Boolean, String, List<Product>, Int) -> Unit)
{
	val body = try
	{
		val productsRequest = ProductsByCatalogRequest(ProductsByCatalogParams(catalog, catalogPage, page))
		// execute() blocks the current thread until the server answers, unlike Retrofit's enqueue.
		val response = Datamanager.service.getProductsByCatalog(productsRequest).execute()
		readBody(response)
	}
	catch (e: Exception)
	{
		// A failed request or an exception leaves body null, and onReady is still called with that
		// null response.
		elog(e, this.javaClass.simpleName ?: "Unknown")
		null
	}
	
	body.let { product ->
		val products = product?.result?.products
		
		// GdpProductHelper is left unchanged when the parsed response has no result or no product
		// list.
		products?.let {
			GdpProductHelper.setProducts(it)
			it.preload()
		}
	}
	
	main {
		ProductsReadyAction(onReady, body).invoke()
	}
}

// Reads the body, falling back to the error body, and runs the reactions registered on the response
private fun readBody(response: Response<ProductsResponse>): ProductsResponse?
{
	return try
	{
		var body = response.body()
		var errorBodyJson: String? = null
		if (body != null)
		{
			(body as? BaseResponse)?.let {
				it.httpCode = response.code()
				it.httpMessage = response.message()
			}
		}
		else
		{
			// An OkHttp response body can be read only once, so the text is kept in errorBodyJson
			// for the fallback parse below.
			val errorJson = response.errorBody()?.string() ?: "{}"
			errorBodyJson = errorJson
			body = if (!TextUtils.isEmpty(errorJson))
			{
				try
				{
					Gson().fromJson<ProductsResponse>(errorJson, ProductsResponseToken().type)
				}
				catch (e: Exception)
				{
					Log.e("ObjectExtensions", "Error: " + e.localizedMessage, e)
					null
				}
			}
			else null
			(body as? BaseResponse)?.let {
				it.httpCode = response.code()
				it.httpMessage = response.message()
			}
		}
		
		// If the error body did not parse as ProductsResponse, it is parsed again as a plain
		// BaseResponse so its reactions still run. A non-critical error returns at once, while a
		// critical one falls through to the error log and still yields null.
		if (body == null)
		{
			val errorJson = errorBodyJson ?: response.errorBody()?.string() ?: "{}"
			val errorResponse = if (!TextUtils.isEmpty(errorJson))
			{
				try
				{
					Gson().fromJson<BaseResponse>(errorJson, BaseResponseToken().type)
				}
				catch (e: Exception)
				{
					Log.e("ObjectExtensions", "Error: " + e.localizedMessage, e)
					null
				}
			}
			else null
			Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")
			if (errorResponse != null)
			{
				errorResponse.httpCode = response.code()
				errorResponse.httpMessage = response.message()
				errorResponse.runReactions()
				if (!errorResponse.isCriticalError) return null
			}
		}
		
		val baseResponse = body as? BaseResponse
		if (baseResponse != null)
		{
			baseResponse.runReactions()
			// onOkReaction runs only after the general reactions, and only for an ok response.
			if (baseResponse.isOk()) baseResponse.onOkReaction()?.invoke()
		}
		else
		{
			Log.e("BaseResponse", "HttpCode[" + response.code() + "] HttpMessage[" + response.message() + "]")
		}
		body
	}
	catch (e: Exception)
	{
		elog(e, "BaseResponse")
		null
	}
}

// Runs the reaction for the http code, or else the one for the message
private fun BaseResponse.runReactions()
{
	// An exact code match wins. Otherwise the first reaction whose anyCodeOtherThan differs from
	// httpCode is used, for example 500 against anyCodeOtherThan 200.
	val codeReaction: HttpCodeReaction? = httpCodeReactions.firstOrNull { it.code == httpCode }
		?: httpCodeReactions.firstOrNull { it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan }
	val messageReaction: MessageReaction? = messageReactions.firstOrNull { it.message.equals(message, true) }
	
	// The message reaction, matched without regard to case, runs only when no code reaction was
	// found.
	if (codeReaction == null)
	{
		messageReaction?.react(message)
	}
	else
	{
		codeReaction.react(httpCode)
	}
}
