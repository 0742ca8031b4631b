/*
 * Checks that single values become text/plain request bodies holding their string form, or an
 * empty body for null. It also checks that a list of objects becomes one multipart field per
 * property, named list[index][property], and that a Retrofit built with useMoshi parses a JSON
 * answer served by a Loopback into a data class.
 */
package com.alletia.skotlinextensions

import okhttp3.MultipartBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET

/** RetrofitExtensions: text parts, multipart forms from objects, and a Moshi-reading Retrofit. */
@RunWith(RobolectricTestRunner::class)
class RetrofitExtensionsTest {
	data class Line(val id: Int, val name: String)

	interface Shop {
		@GET("line")
		fun line(): Call<Line>
	}

	/**
	 * Pulls the field name out of the part's Content-Disposition header, then writes the body into
	 * an okio Buffer so it can be read back as UTF-8 text.
	 */
	private fun MultipartBody.Part.field() = headers!!["Content-Disposition"]!!.substringAfter("name=\"").substringBefore('"') to
		Buffer().also { body.writeTo(it) }.readUtf8()

	@Test
	fun buildsPartsAndReadsAnswersWithMoshi() {
		assertEquals("text/plain; charset=utf-8", "milk".getRequestBody().contentType().toString())
		assertEquals("12", Buffer().also { 12.getRequestBody().writeTo(it) }.readUtf8())
		assertEquals("", Buffer().also { (null as Double?).getRequestBody().writeTo(it) }.readUtf8())

		// The parts are compared as a set, so their order is not part of what is checked.
		val parts = listOf(Line(1, "milk"), Line(2, "eggs")).createMultiParts("lines").map { it.field() }.toSet()
		assertEquals(setOf("lines[0][id]" to "1", "lines[0][name]" to "milk", "lines[1][id]" to "2", "lines[1][name]" to "eggs"), parts)

		// use closes the server when the block ends, even when an assertion inside it fails.
		Loopback(mapOf("/line" to """{"id":3,"name":"bread"}""".toByteArray())).use { server ->
			val shop = Retrofit.Builder().baseUrl(server.url("/")).useMoshi().build().create(Shop::class.java)
			assertEquals(Line(3, "bread"), shop.line().execute().body())
		}
	}
}
