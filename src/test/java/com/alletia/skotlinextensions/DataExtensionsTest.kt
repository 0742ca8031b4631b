/*
 * Checks the app's collection, string, encryption and JSON extension functions from outside, by
 * their results. Line is the record for the JSON round trips through both Moshi and Gson. The
 * decryption test builds its own ciphertext with the standard AES/CBC/PKCS5Padding cipher, so the
 * expected plain text is known.
 */
package com.alletia.skotlinextensions

import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.Random
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Arrays.kt, StringExtensions, EncryptionExtensions and ObjectExtensions (Moshi; the app uses the Gson side). */
@RunWith(RobolectricTestRunner::class)
class DataExtensionsTest {
	/**
	 * tags defaults to empty so Line(1, "a") equals the parsed record whose tags are [].
	 */
	data class Line(val id: Int, val name: String, val tags: List<String> = emptyList())

	@Test
	fun arraysReorderFillAndFormat() {
		assertEquals(listOf("c", "b", "a"), mutableListOf("a", "b", "c").swap(0, 2))
		/**
		 * A seeded Random(7) makes the shuffle repeatable; sorting back to 1..20 proves a
		 * permutation, and inequality proves the order moved.
		 */
		val shuffled = (1..20).toMutableList().shuffle(Random(7))
		assertEquals((1..20).toList(), shuffled.sorted())
		assertNotEquals((1..20).toList(), shuffled)

		val basket = mutableListOf("milk")
		/**
		 * "bread" is added once and "milk" skipped; addIf rejects "x" (length 1); addFiltered
		 * keeps only "eggs", giving [milk, bread, eggs].
		 */
		basket.addIfMissing(listOf("milk", "bread", "bread"))
		basket.addIf("x") { it.length > 1 }
		basket.addFiltered(listOf("eggs", "y")) { it.length > 1 }
		assertEquals(listOf("milk", "bread", "eggs"), basket)
		/**
		 * A null list adds nothing and reports false; replaceWith(null) leaves the list blank.
		 */
		assertFalse(basket.safeAddAll(null as List<String>?))
		basket.replaceWith(null)
		assertTrue(basket.isBlank())

		assertEquals("Milk, Bread", listOf("milk", "bread").buildCommaSeparatedString())
		assertTrue(listOf(1, null).anyNull() && arrayOf<Int?>(null, null).allNull())
		assertEquals(listOf(Line(1, "a"), Line(2, "b")), Gson().fromJson<List<Line>>("""[{"id":1,"name":"a","tags":[]},{"id":2,"name":"b","tags":[]}]"""))
		assertEquals("b", listOf("a", "b").getSpinnerAdapter(appContext).getItem(1))
	}

	@Test
	fun stringsConvertHexAndUrlParts() {
		// Hex pairs become signed bytes: "0A" is 10, "FF" is -1 and "7F" is 127.
		assertArrayEquals(byteArrayOf(0x0A, -1, 0x7F), "0AFF7F".hexStringToByteArray())
		assertEquals("photo.jpg", "https://shop.example/media/photo.jpg?size=2".getUrlFileName())
		// A space becomes '+', '&' becomes %26 and é its two UTF-8 bytes escaped.
		assertEquals("milk+%26+eggs%C3%A9", "milk & eggsé".getUrlEncoded())
		assertEquals("", (null as String?).getUrlEncoded())
	}

	@Test
	fun decryptsServerTextAndDropsItsPadding() {
		val key = "0123456789abcdef"
		val iv = "fedcba9876543210"
		// a 16-byte text: its padding is a whole block of 0x10 bytes
		val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
		// Base64.DEFAULT ends the text with a newline, which decryptBase64 has to accept.
		val sent = Base64.encodeToString(cipher.doFinal("order 42 shipped".toByteArray()), Base64.DEFAULT)

		assertEquals("order 42 shipped", sent.decryptBase64(key, iv))
		// a shorter text: its padding is 8 bytes of 0x08
		val short = Base64.encodeToString(cipher.doFinal("order 42".toByteArray()), Base64.DEFAULT)
		assertEquals("order 42", short.decryptBase64(key, iv))
		// A key that is not 16 bytes long gives null instead of an exception.
		assertNull(sent.decryptBase64("short", iv))
	}

	@Test
	fun writesAndReadsJsonThroughMoshiAndGson() {
		val milk = Line(7, "Milk", listOf("fresh"))
		val json = milk.getMoshiJson()
		assertEquals(milk, json.fromJson<Line>(useMoshi = true))
		assertEquals(milk, json.fromJsonMoshi<Line>())
		assertEquals(milk, milk.getMoshiAdapter().fromJson("""{"id":7,"name":"Milk","tags":["fresh"]}"""))
		// A field of the wrong type and an empty text both give null rather than throwing.
		assertNull("""{"id":"seven"}""".fromJsonMoshi<Line>())
		assertNull("".fromJson<Line>(useMoshi = true))
		assertTrue(milk.getPrettyJson().contains("\n  \"name\": \"Milk\""))

		// tc returns the block's value, or null when it throws; tryCatch logs the error at ERROR
		// level with the caller's class name as tag and "Error: " before the message.
		assertEquals(3, tc { 1 + 2 })
		assertNull(tc<Int> { error("broken") })
		tryCatch { error("no stock") }
		val caught = ShadowLog.getLogsForTag("DataExtensionsTest").single { it.msg == "Error: no stock" }
		assertTrue(caught.type == Log.ERROR && caught.throwable is IllegalStateException)
	}
}
