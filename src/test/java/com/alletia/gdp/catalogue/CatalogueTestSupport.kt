/*
 * Shared Compose and server helpers for the catalogue tests. They provide a text wait that reports
 * every visible text on timeout, decoding of Gson category extras, and the calls recorded by the
 * shop server, read through reflection on the system class loader.
 */
package com.alletia.gdp.catalogue

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.alletia.gdp.model.Category
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Waits until [text] is on one of the screens (the stand-in answers on background threads); else fails listing the texts shown. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = try {
	waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
} catch (e: ComposeTimeoutException) {
	// Walks every root's semantics tree, not only the first, so the error lists texts from each
	// window shown.
	val shown = onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root -> root.texts() }
	throw AssertionError("\"$text\" not shown; the screen shows: $shown", e)
}

/**
 * The node's own Text values come first, then each child's. A node without a Text property adds
 * nothing but is still recursed into.
 */
private fun SemanticsNode.texts(): List<String> =
	(config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + children.flatMap { it.texts() }

/** A category extra as the screens send it (Gson JSON). */
fun Intent.category(key: String): Category? = getStringExtra(key)?.let { Gson().fromJson(it, Category::class.java) }

/**
 * The params of each call to [method] the stand-in had since this test began. The stand-in runs in the test JVM's own
 * class loader (surefire's listener started it), not in Robolectric's, so it is reached through that loader.
 */
fun standInCalls(method: String): List<JsonObject> =
	(ClassLoader.getSystemClassLoader().loadClass("shopserver.ShopServer").getMethod("calls", String::class.java)
		.invoke(null, method) as List<*>).map { JsonParser.parseString(it as String).asJsonObject }

/** The "page" (offset) of each call to [method] since this test began. */
fun pagesAsked(method: String) = standInCalls(method).map { it.get("page").asInt }
