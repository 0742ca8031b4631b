package com.alletia.tools

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Response
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Shared Moshi instance. The classes carry no @JsonClass codegen, so Kotlin classes are read and
 * written by reflection through KotlinJsonAdapterFactory.
 */
val moshi: Moshi
    @JvmName("moshi") get() = lazyMoshi

private val lazyMoshi: Moshi by lazy {
    Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
}

fun getMoshi(): Moshi = moshi

fun getMoshiConverterFactory(): MoshiConverterFactory = MoshiConverterFactory.create(getMoshi())

/**
 * Blocking form used by the sync helpers: the body (or the parsed error body) after its reactions
 * ran, or null.
 */
inline fun <reified T : Any> Response<T>.syncReact(): T? = getBodyOrError()

/**
 * Same as syncReact, named for the callers that handle a BaseResponse body.
 */
inline fun <reified T : Any> Response<T>.handleBaseResponse(): T? = getBodyOrError()
