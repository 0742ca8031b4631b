/*
 * Loads the country list with a blocking Retrofit call and turns the result into a response
 * object. It tries the success body first, then the error JSON as AddressCountryResponse, then the
 * error JSON as a bare BaseResponse. Each parsed BaseResponse gets the HTTP code and message set
 * on it and runs its configured reactions. The ok flag, message and sorted countries are then
 * handed to onReady through scope.main. A failure at any stage ends as a null response, which
 * gives false, an empty message and no countries.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.AddressCountryResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage
import com.alletia.gdp.model.Country
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import com.alletia.tools.HttpCodeReaction
import com.alletia.tools.MessageReaction
import kotlinx.coroutines.CoroutineScope
import retrofit2.Call
import retrofit2.Response
import java.util.Locale

// The country with the given ISO code goes first, the rest are ordered by name.
private fun compareCountries(firstIsoCode: String, country: Country, otherCountry: Country): Int {
    // Example with firstIsoCode "ES": isoCode "es" against "FR" returns -1, "FR" against "es"
    // returns 1, and two countries that are not ES fall through to the name comparison; isoCode is
    // uppercased, so its case does not matter.
    if (country.isoCode.uppercase(Locale.ROOT) == firstIsoCode) {
        if (otherCountry.isoCode.uppercase(Locale.ROOT) != firstIsoCode) {
            return -1
        }
    }
    if (country.isoCode.uppercase(Locale.ROOT) != firstIsoCode) {
        if (otherCountry.isoCode.uppercase(Locale.ROOT) == firstIsoCode) {
            return 1
        }
    }
    // Reached when both countries match the preferred code or neither does; the name order uses
    // String.compareTo, which is case-sensitive.
    return country.name.compareTo(otherCountry.name)
}

/**
 * execute() blocks the calling thread until the request finishes; onReady is not called directly
 * but scheduled through scope.main.
 */
internal fun fetchCountries(
    scope: CoroutineScope,
    currentIsoCode: String,
    onReady: (Boolean, String, List<Country>) -> Unit
) {
    // The outer try covers building and executing the request, and the inner try covers parsing
    // and reactions, so the two kinds of failure are logged under different tags.
    val response: AddressCountryResponse? = try {
        val request: Call<AddressCountryResponse> = Datamanager.service.getCountries()
        val response: Response<AddressCountryResponse> = request.execute()

        try {
            run parsing@{
                // A successful body gets the HTTP status code and message written onto it, but
                // only when it is a BaseResponse.
                val addressCountryResult: AddressCountryResponse? = response.body()?.apply {
                    (this as? BaseResponse)?.apply {
                        httpCode = response.code()
                        httpMessage = response.message()
                    }
                }
                var objectResponse: AddressCountryResponse? = addressCountryResult
                // Lazy, so the error body, whose stream can be read only once, is read at most
                // once and shared by both fallbacks; a missing body becomes "{}".
                val errorJson by lazy { response.errorBody()?.string() ?: "{}" }

                if (objectResponse == null) {
                    errorJson.let {
                        objectResponse = if (!TextUtils.isEmpty(it)) {
                            try {
                                // Second attempt: the error JSON is parsed as the full response
                                // type, and a parse exception is logged and gives null.
                                Gson().fromJson<AddressCountryResponse>(it, CountriesResponseType().type)
                            } catch (e: Exception) {
                                Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                                null
                            }
                        } else {
                            null
                        }
                        (objectResponse as? BaseResponse)?.apply {
                            httpCode = response.code()
                            httpMessage = response.message()
                        }
                    }
                }

                if (objectResponse == null) {
                    errorJson.let {
                        val errorResponse: BaseResponse? = if (!TextUtils.isEmpty(it)) {
                            try {
                                // Last attempt: the error JSON is read as a bare BaseResponse only
                                // to run its reactions, and this object is never assigned to
                                // objectResponse.
                                Gson().fromJson<BaseResponse>(it, CountriesBaseResponseType().type)
                            } catch (e: Exception) {
                                Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                                null
                            }
                        } else {
                            null
                        }
                        Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")
                        errorResponse?.apply {
                            httpCode = response.code()
                            httpMessage = response.message()

                            // The first code reaction equal to httpCode wins, then the first with
                            // an anyCodeOtherThan that differs, and then a message match that
                            // ignores case. For example, with httpCode 401 and reactions
                            // [code=500, anyCodeOtherThan=200], the second one is chosen.
                            val reaction: HttpCodeReaction? =
                                httpCodeReactions.firstOrNull { it?.code != null && it.code == httpCode }
                                    ?: httpCodeReactions.firstOrNull { it?.anyCodeOtherThan != null && it.anyCodeOtherThan != httpCode }

                            val msgReaction =
                                reaction
                                    ?: messageReactions.firstOrNull { it?.message.equals(message, ignoreCase = true) }

                            when (msgReaction) {
                                is HttpCodeReaction -> msgReaction.react(httpCode)
                                is MessageReaction -> msgReaction.react(message)
                                else -> {}
                            }

                            // Non-critical errors leave the parsing block with null at once.
                            // Critical ones fall through, and because objectResponse is still null
                            // they reach the logging branch below.
                            if (!isCriticalError) return@parsing null
                        }
                    }
                }

                // Same reaction lookup as for the error response, now applied to the parsed
                // response.
                when (objectResponse) {
                    is BaseResponse -> {
                        (objectResponse as BaseResponse).apply {
                            val reaction: HttpCodeReaction? =
                                httpCodeReactions.firstOrNull { it?.code != null && it.code == httpCode }
                                    ?: httpCodeReactions.firstOrNull { it?.anyCodeOtherThan != null && it.anyCodeOtherThan != httpCode }

                            val msgReaction =
                                reaction
                                    ?: messageReactions.firstOrNull { it?.message.equals(message, ignoreCase = true) }

                            when (msgReaction) {
                                is HttpCodeReaction -> msgReaction.react(httpCode)
                                is MessageReaction -> msgReaction.react(message)
                                else -> {}
                            }

                            // onOkReaction is run after the reactions, once for each parsed
                            // BaseResponse that is ok.
                            if (isOk()) onOkReaction()?.invoke()
                        }
                    }
                    else -> {
                        // Nothing could be parsed, so only the raw HTTP status is logged.
                        Log.e("BaseResponse", "HttpCode[${response.code()}] HttpMessage[${response.message()}]")
                    }
                }

                // The last expression becomes the value of run and so the value of response.
                objectResponse
            }
        } catch (e: Exception) {
            e.elog("BaseResponse")
            null
        }
    } catch (e: Exception) {
        // A failure in building or executing the request is logged under the scope's class name
        // and gives a null response.
        e.elog(scope.javaClass.simpleName)
        null
    }

    with(currentIsoCode) {
        // A current code of "CA" in any case is sorted as "ES", and every other code is only
        // uppercased before comparison.
        val countryIsoCode = if (this.uppercase(Locale.ROOT) == "CA") {
            "ES"
        } else {
            this.uppercase(Locale.ROOT)
        }

        // A missing response, result or list gives an empty list, so onReady always gets a list.
        val countries = response?.result?.countries ?: listOf()
        val internalCountries = countries.sortedWith { country, otherCountry ->
            compareCountries(countryIsoCode, country, otherCountry)
        }

        scope.main {
            // With a null response the flag defaults to false and the message to an empty string.
            onReady(
                response.safeIsOk ?: false,
                response.safeMessage ?: "",
                internalCountries
            )
        }
    }
}

/**
 * Anonymous TypeToken subclasses keep the generic type for Gson; these two serve the error-body
 * fallbacks.
 */
private class CountriesBaseResponseType : TypeToken<BaseResponse>() {}

private class CountriesResponseType : TypeToken<AddressCountryResponse>() {}
