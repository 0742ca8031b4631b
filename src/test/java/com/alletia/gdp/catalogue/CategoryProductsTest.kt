/*
 * Tests the category product list and its offset paging against the shop server. Before the class,
 * the companion writes an enlarged seed file and points the shopserver.seed property at it; the
 * property is cleared afterwards. One test opens the list from the home tile, scrolls so that
 * exactly one more page is requested, and opens a card. The other launches an empty category and
 * checks that tapping the empty text repeats the first request.
 */
package com.alletia.gdp.catalogue

import android.content.Intent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.MainActivity
import com.alletia.gdp.activities.products.CategoryProductsActivity
import com.alletia.gdp.activities.products.ProductDetailActivity
import com.alletia.gdp.logOut
import com.alletia.gdp.model.Category
import com.alletia.gdp.opened
import com.alletia.skotlinextensions.putJson
import com.google.gson.JsonParser
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** A home tile → its category's product list, paged by offset as the list scrolls. */
@RunWith(RobolectricTestRunner::class)
class CategoryProductsTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun start() = logOut()

	@Test
	fun homeTileOpensTheCategoryListPagedByOffset() {
		val intent = ActivityScenario.launch(MainActivity::class.java).use { home ->
			rule.waitForText("Table & Napkins")
			rule.onNodeWithText("Table & Napkins").performClick()
			rule.opened(home, CategoryProductsActivity::class.java)
		}
		assertEquals("TABLE", intent.category("category")?.categoryId)

		ActivityScenario.launch<CategoryProductsActivity>(intent).use { screen ->
			rule.waitForText("Table & Napkins")
			rule.waitForText("100.01")
			// 12 products, 10 a page: the first page from offset 1; at 80 % of it the next from offset 11, then no more.
			val list = rule.onNode(hasScrollToIndexAction())
			// Index 9 is the tenth and last item of the first page, past the 80 % mark, so it
			// triggers the second request.
			list.performScrollToIndex(9)
			// Offsets are 1-based: page one starts at 1 and page two at 1 + 10 = 11.
			rule.waitUntil(15_000) { pagesAsked("ws_get_products_by_category") == listOf(1, 11) }
			// 12 products fill only two pages (10 + 2), so reaching the last one and idling must
			// not ask for offset 21.
			list.performScrollToNode(hasText("101.17"))
			rule.waitForIdle()
			assertEquals(listOf(1, 11), pagesAsked("ws_get_products_by_category"))

			// A card opens the product's detail.
			rule.onNodeWithText("TABLECLOTH ROLL No.7", substring = true, useUnmergedTree = true).performClick()
			assertEquals("101.17", rule.opened(screen, ProductDetailActivity::class.java).getStringExtra("productId"))
		}
	}

	@Test
	fun emptyCategoryShowsTheEmptyTextAndATapAsksAgain() {
		val cloths = Category("CLOTHS", "Microfibre cloths", null, "c_ic_cloths")
		val intent = Intent(ApplicationProvider.getApplicationContext(), CategoryProductsActivity::class.java).apply { putJson("category", cloths) }
		ActivityScenario.launch<CategoryProductsActivity>(intent).use {
			rule.waitForText("There are no products in this category")
			// One request for the empty category. The tap must repeat it from offset 1, giving [1,
			// 1] rather than advancing.
			assertEquals(listOf(1), pagesAsked("ws_get_products_by_category"))
			rule.onNodeWithText("There are no products in this category").performClick()
			rule.waitUntil(15_000) { pagesAsked("ws_get_products_by_category") == listOf(1, 1) }
			rule.waitForText("There are no products in this category")
		}
	}

	companion object {
		private const val SEED = "target/seed-catalogue.json"

		/** The stand-in's seed with seven more tablecloth rolls, so "Table & Napkins" holds more than a page (12). */
		@JvmStatic
		@BeforeClass
		fun moreThanAPage() {
			val seed = JsonParser.parseString(File("stubs/shop-server/seed.json").readText()).asJsonObject
			val products = seed.getAsJsonArray("products")
			// Copies an existing roll, so the new products carry every field the seed's products
			// have; only the id and name change.
			val roll = products.map { it.asJsonObject }.first { it.get("itemId").asString == "101.10" }
			(1..7).forEach { n ->
				products.add(roll.deepCopy().apply {
					// n runs from 1 to 7, giving ids 101.11 to 101.17; the paging test opens the
					// last of these.
					addProperty("itemId", "101.1$n")
					addProperty("itemName", "TABLECLOTH ROLL No.$n 1.2x50 M WHITE PAPER (1 UNID.)")
				})
			}
			// mkdirs covers a clean build in which the target directory does not exist yet.
			File(SEED).apply { parentFile?.mkdirs() }.writeText(seed.toString())
			System.setProperty("shopserver.seed", SEED)
		}

		@JvmStatic
		@AfterClass
		fun seedBack() {
			// Clearing the property gives later test classes the default seed again.
			System.clearProperty("shopserver.seed")
		}
	}
}
