/*
 * Covers ProductLineProductsActivity. It is reached from a card's logo on a category list and
 * lists the line's products. When the load fails it shows the server's error in a dialog, and when
 * the line is empty it shows an empty text that retries on tap. The first test captures the intent
 * the logo starts, relaunches it, and checks the productLine param sent to
 * ws_get_products_by_product_line.
 */
package com.alletia.gdp.catalogue

import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescriptionExactly
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.activities.products.CategoryProductsActivity
import com.alletia.gdp.activities.products.ProductLineProductsActivity
import com.alletia.gdp.dialog
import com.alletia.gdp.logOut
import com.alletia.gdp.model.Category
import com.alletia.gdp.opened
import com.alletia.skotlinextensions.putJson
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A card's product-line logo → the product line's products. */
@RunWith(RobolectricTestRunner::class)
class ProductLineProductsTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun start() = logOut()

	@Test
	fun cardProductLineOpensTheLineProducts() {
		val takeaway = Category("TAKEAWAY", "Takeaway", null, "c_ic_takeaway", true)
		val categoryIntent = Intent(ApplicationProvider.getApplicationContext(), CategoryProductsActivity::class.java).apply { putJson("category", takeaway) }
		val intent = ActivityScenario.launch<CategoryProductsActivity>(categoryIntent).use { screen ->
			rule.waitForText("110.01")
			// The line's logo under the first card's image (an image without a description).
			rule.onAllNodes(hasContentDescriptionExactly("") and hasClickAction()).onFirst().performClick()
			rule.opened(screen, ProductLineProductsActivity::class.java)
		}
		// The quotes are part of the line's name and are sent unchanged, as the call check below
		// confirms.
		assertEquals("'KRAFT BOX'", intent.getStringExtra("productLine"))

		ActivityScenario.launch<ProductLineProductsActivity>(intent).use {
			rule.waitForText("110.01")
			rule.onNodeWithText("'KRAFT BOX'").assertExists()
			rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("110.02"))
			assertEquals(listOf("'KRAFT BOX'"), standInCalls("ws_get_products_by_product_line").map { it.get("productLine").asString })
		}
	}

	@Test
	fun failedLoadShowsTheServersMessage() {
		// An empty productLine makes the server reject the call, and its message reaches the
		// dialog unchanged.
		val intent = Intent(ApplicationProvider.getApplicationContext(), ProductLineProductsActivity::class.java).apply { putExtra("productLine", "") }
		ActivityScenario.launch<ProductLineProductsActivity>(intent).use {
			assertEquals("Product line is required", rule.dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
		}
	}

	@Test
	fun emptyLineShowsNoProductsAndATapAsksAgain() {
		val intent = Intent(ApplicationProvider.getApplicationContext(), ProductLineProductsActivity::class.java).apply { putExtra("productLine", "'NO SUCH LINE'") }
		ActivityScenario.launch<ProductLineProductsActivity>(intent).use {
			rule.waitForText("No products found")
			// Only page 1 was asked. The tap repeats that request, so the list becomes [1, 1]
			// rather than asking from a later offset.
			assertEquals(listOf(1), pagesAsked("ws_get_products_by_product_line"))
			rule.onNodeWithText("No products found").performClick()
			rule.waitUntil(15_000) { pagesAsked("ws_get_products_by_product_line") == listOf(1, 1) }
			// The empty text returns after the retry because the line still has no products.
			rule.waitForText("No products found")
		}
	}
}
