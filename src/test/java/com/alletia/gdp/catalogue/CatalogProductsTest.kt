/*
 * Checks the path from a product detail's catalogue-page button to CatalogProductsActivity. The
 * first test captures the intent the button starts and checks its catalog and catalogPage extras.
 * It then launches that intent itself and checks the list and the server call it made. The second
 * test launches the list for an unknown catalogue and reads the error dialog's message. Each test
 * starts logged out.
 */
package com.alletia.gdp.catalogue

import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.activities.products.CatalogProductsActivity
import com.alletia.gdp.activities.products.ProductDetailActivity
import com.alletia.gdp.dialog
import com.alletia.gdp.logOut
import com.alletia.gdp.opened
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The detail's "catalogue X, page N" button → the products on that printed catalogue page. */
@RunWith(RobolectricTestRunner::class)
class CatalogProductsTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun start() = logOut()

	@Test
	fun detailCatalogButtonOpensTheCatalogPageProducts() {
		val detail = Intent(ApplicationProvider.getApplicationContext(), ProductDetailActivity::class.java).apply { putExtra("productId", "111.05") }
		// use closes the detail scenario once the next intent is captured, and opened's result
		// becomes the intent for the second launch.
		val intent = ActivityScenario.launch<ProductDetailActivity>(detail).use { screen ->
			rule.waitForText("Catalogue TAK, page 8")
			rule.onNodeWithText("Catalogue TAK, page 8").performScrollTo().performClick()
			rule.opened(screen, CatalogProductsActivity::class.java)
		}
		assertEquals("TAK", intent.getStringExtra("catalog"))
		// getIntExtra falls back to 0 when the extra is absent or not an Int, so 8 proves the page
		// was sent as an Int.
		assertEquals(8, intent.getIntExtra("catalogPage", 0))

		ActivityScenario.launch<CatalogProductsActivity>(intent).use {
			rule.waitForText("111.05")
			rule.onNodeWithText("Catalogue TAK, page 8").assertExists()
			rule.onNodeWithText("10%").assertExists() // 29,70 € instead of 33,00 €: the amount saved
			// Scrolls the lazy list to the second product before the calls are counted. single()
			// then shows that both products came from one request.
			rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("111.06"))
			val asked = standInCalls("ws_get_products_by_catalog").single()
			assertEquals(listOf("TAK", "8", "1"), listOf("catalogId", "catalogPage", "page").map { asked.get(it).asString })
		}
	}

	@Test
	fun unknownCatalogueShowsTheServersMessage() {
		val intent = Intent(ApplicationProvider.getApplicationContext(), CatalogProductsActivity::class.java)
			.putExtra("catalog", "XYZ").putExtra("catalogPage", 3)
		ActivityScenario.launch<CatalogProductsActivity>(intent).use {
			assertEquals("Catalogue XYZ not found", rule.dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
		}
	}
}
