/*
 * Builds a new OkHttpClient on each invoke, with 60-second call, connect and read timeouts and an
 * interceptor that adds language and bearer authorization headers to every request.
 */
package com.alletia.gdp.datamanager

import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

internal object HttpClientFactory : () -> OkHttpClient {
  override fun invoke(): OkHttpClient =
    OkHttpClient.Builder()
      .callTimeout(60L, TimeUnit.SECONDS)
      .connectTimeout(60L, TimeUnit.SECONDS)
      .readTimeout(60L, TimeUnit.SECONDS)
      .addInterceptor { chain ->
        with (chain.request().newBuilder()) {
          // Read per request, so a later change of the default locale applies to subsequent calls.
          val language = Locale.getDefault().language

          addHeader("Accept-Language", language)
          addHeader(
            "Authorization",
            "Bearer " + "YOUR_API_TOKEN")

          chain.proceed(build())
        }
      }
      .build()
}
