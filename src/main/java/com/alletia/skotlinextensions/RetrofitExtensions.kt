package com.alletia.skotlinextensions

import com.alletia.tools.getMoshiConverterFactory
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import kotlin.reflect.full.memberProperties

fun String?.getRequestBody(): RequestBody {
    return (this ?: "")
        .toRequestBody("text/plain".toMediaTypeOrNull())
}

fun Int?.getRequestBody(): RequestBody {
    return (this?.toString() ?: "")
        .toRequestBody("text/plain".toMediaTypeOrNull())
}

fun Double?.getRequestBody(): RequestBody {
    return (this?.toString() ?: "")
        .toRequestBody("text/plain".toMediaTypeOrNull())
}

fun Float?.getRequestBody(): RequestBody {
    return (this?.toString() ?: "")
        .toRequestBody("text/plain".toMediaTypeOrNull())
}

/**
 * Each element gets its index appended to the prefix, e.g. prefix "items" gives keys like
 * "items[0][name]".
 */
fun List<Any?>.createMultiParts(prefix: String = ""): List<MultipartBody.Part> {
    val requestBodyList = mutableListOf<MultipartBody.Part>()
    forEachIndexed { i, any ->
        requestBodyList += any.createMultiParts(prefix = "$prefix[$i]")
    }
    return requestBodyList
}

/**
 * Transforms a given any object and returns a MultiPart list for the object property
 * @receiver the object we want to transform
 * @param prefix [String] the prefix which will be prepended to each MultiPart key
 *
 * @return [List] of [MultipartBody.Part]
 */
@OptIn(ExperimentalStdlibApi::class)
fun Any?.createMultiParts(prefix: String = ""): List<MultipartBody.Part> {
    // A null object contributes no parts.
    if (this == null) return listOf()
    val requestBodyList = mutableListOf<MultipartBody.Part>()
    // A failing getter stops the loop, but parts already built are still returned.
    try {
    this::class.memberProperties.forEach { property ->
        val keyObj = property.name
        val field = property.getter.call(this)
        // Values go through toString, so nested objects are not expanded and a null value is sent
        // as the text "null".
        requestBodyList += MultipartBody.Part.createFormData("$prefix[$keyObj]", field.toString())
    }
    } catch (e: Exception) {
        elog(e, this.javaClass.simpleName ?: "Unknown")
    }
    return requestBodyList
}

fun Retrofit.Builder.useMoshi() : Retrofit.Builder {
    // Ensure the correct converter factory is added
    addConverterFactory(getMoshiConverterFactory())
    return this
}
