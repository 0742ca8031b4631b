/*
 * Covers product links and the product detail screen. A shared product URL given to MainActivity
 * starts ProductDetailActivity with a productId extra, both at launch and on a new intent. The
 * detail screen shows price, discount, unit price and stock, then starts the spec sheet, catalog,
 * related product, product line and share chooser intents it links to. Each intent is read through
 * the startedBy helper for the screen that started it. One test posts backend calls directly with
 * OkHttp to change the stock while a detail is open, and another checks that the dialog of a
 * failed load finishes the screen.
 */
package com.alletia.gdp.search

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.MainActivity
import com.alletia.gdp.R
import com.alletia.gdp.activities.products.CatalogProductsActivity
import com.alletia.gdp.activities.products.ProductDetailActivity
import com.alletia.gdp.activities.products.ProductLineProductsActivity
import com.alletia.gdp.activities.products.ProductSpecSheetActivity
import com.alletia.gdp.dialog
import com.alletia.gdp.logOut
import com.alletia.gdp.startedBy
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A product link opens the detail; the detail screen and what it opens. */
@RunWith(RobolectricTestRunner::class)
class ProductDetailTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun start() = logOut()

	/**
	 * Builds the ACTION_VIEW intent of a shared product URL with the id as query parameter, aimed
	 * explicitly at MainActivity so Robolectric starts it without resolving the link.
	 */
	private fun link(id: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/product?id=$id"))
		.setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)

	@Test
	fun productLinkOpensTheDetailOnStartAndOnNewIntent() {
		val main = Robolectric.buildActivity(MainActivity::class.java, link("110.01")).setup()
		// setup() runs create through resume, so MainActivity has already handed the link on;
		// nextStartedActivity takes that intent from the shadow's queue.
		shadowOf(main.get()).nextStartedActivity.let {
			assertEquals(ProductDetailActivity::class.java.name, it.component?.className)
			assertEquals("110.01", it.getStringExtra("productId"))
		}
		// Recreated (e.g. rotated), the activity does not open the same link a second time.
		main.recreate()
		assertNull(shadowOf(main.get()).nextStartedActivity)
		// The running activity receives a second link through onNewIntent and opens that product.
		main.newIntent(link("111.05"))
		assertEquals("111.05", shadowOf(main.get()).nextStartedActivity.getStringExtra("productId"))
		main.pause().stop().destroy()
	}

	@Test
	fun detailShowsPricesAndStockAndOpensWhatItLinksTo() {
		val detail = launch(ProductDetailActivity::class.java, "productId" to "111.05")
		rule.waitText("HOT CUPS 8 OZ 240 ML WHITE CARDBOARD (1000 UNID.)")
		rule.onNodeWithText("10%").assertExists()
		rule.onNodeWithText("33,00 €").assertExists()
		// The discounted price shows in more than one node, so the first is taken; 10% off 33,00 €
		// gives 29,70 €.
		rule.onAllNodesWithText("29,70 €").onFirst().assertExists()
		// The unit price is the discounted pack price over the units in the pack: 29.70 / 1000 =
		// 0.0297, formatted by the same resource the screen uses.
		rule.onNodeWithText(str(R.string.product_price_unit, 29.7 / 1000)).assertExists()
		rule.onNodeWithText(str(R.string.productCell_btn_addCart)).assertExists()

		// Image pager → full-screen carousel, closed by its X.
		rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollToIndexAction())).onFirst().performClick()
		rule.waitDescription(str(R.string.close))
		rule.onNodeWithContentDescription(str(R.string.close)).performClick()
		// Waits until no node carries the close description, so the carousel is gone before the
		// next taps.
		rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription(str(R.string.close)).fetchSemanticsNodes().isEmpty() }

		fun opened(text: String): Intent {
			// The floating purchase bar covers the screen's bottom edge: the tap goes through the node's click action.
			rule.onNodeWithText(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
			// Returns the intent the detail screen started for that tap, so each check below sees
			// only its own navigation.
			return rule.startedBy(detail)
		}
		opened(str(R.string.productCell_btn_techSpec)).let {
			assertEquals(ProductSpecSheetActivity::class.java.name, it.component?.className)
			assertEquals("111.05", it.getStringExtra("productId"))
		}
		// The catalog link text is built from the catalog code and page, and the intent carries
		// the two as separate extras.
		opened(str(R.string.productCell_btn_catalog, "TAK", 8)).let {
			assertEquals(CatalogProductsActivity::class.java.name, it.component?.className)
			assertEquals("TAK" to 8, it.getStringExtra("catalog") to it.getIntExtra("catalogPage", 0))
		}
		opened("111.06").let {
			assertEquals(ProductDetailActivity::class.java.name, it.component?.className)
			assertEquals("111.06", it.getStringExtra("productId"))
		}
		opened("'ECO CUP'").let {
			assertEquals(ProductLineProductsActivity::class.java.name, it.component?.className)
			assertEquals("'ECO CUP'", it.getStringExtra("productLine"))
		}

		val cart = str(R.string.cart_title)
		// The share button is taken as the clickable node beside the cart icon that is neither the
		// cart nor the Home button.
		rule.onNode(hasClickAction() and hasAnySibling(hasContentDescription(cart)) and !hasContentDescription(cart) and !hasContentDescription("Home"))
			.performClick()
		val chooser = rule.startedBy(detail)
		assertEquals(Intent.ACTION_CHOOSER, chooser.action)
		// The chooser wraps the ACTION_SEND intent under EXTRA_INTENT; the untyped
		// getParcelableExtra is deprecated from API 33.
		@Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
		assertEquals(Intent.ACTION_SEND, send.action)
		// The shared text must hold the search URL fragment that queries this product's id.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("/#/dfclassic/query=111.05&query_name=match_and"))
	}

	@Test
	fun outOfStockOffersTheAlternativeAndPullToRefreshShowsTheNewStock() {
		// 100.03 has no stock, so the screen shows the coming-soon label, the reminder button and
		// a link to its alternative, 100.02.
		val gone = launch(ProductDetailActivity::class.java, "productId" to "100.03")
		rule.waitText(str(R.string.productCell_lbl_comingSoon))
		rule.onNodeWithText(str(R.string.productCell_btn_remember)).assertExists()
		rule.onNodeWithText(str(R.string.productCell_btn_showAlternative)).performScrollTo().performClick()
		assertEquals("100.02", rule.startedBy(gone).getStringExtra("productId"))
		gone.close()

		// Another customer orders the last 15 units of 102.20 while its detail is open; pulling down reloads it.
		launch(ProductDetailActivity::class.java, "productId" to "102.20")
		rule.waitText(str(R.string.productCell_btn_addCart))
		// Both calls must answer status 1, so the stock change is stored before the swipe asks for
		// fresh data.
		callStandIn("ws_add_product_to_cart", """{"email":"demo@shop.example","cartToken":"","itemId":"102.20","qty":15}""")
		callStandIn("ws_checkout_end", """{"email":"demo@shop.example","cartToken":"","onlinePaymMode":"TRANSFER"}""")
		// The first node with a vertical scroll range is the screen's scrolling content; swiping
		// it down starts the reload.
		rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).onFirst().performTouchInput { swipeDown() }
		rule.waitText(str(R.string.productCell_lbl_comingSoon))
		rule.onNodeWithText(str(R.string.product_no_stock)).assertExists()
	}

	@Test
	fun failedLoadShowsTheDialogWhoseOkClosesTheScreen() {
		val missing = launch(ProductDetailActivity::class.java, "productId" to "999.99")
		// 999.99 matches no product, so loading ends in the app's dialog, found through the dialog
		// helper.
		val dialog = rule.dialog()
		var screen: android.app.Activity? = null
		// The activity is captured before the tap so isFinishing can be read on it afterwards.
		missing.onActivity { screen = it }
		dialog.findViewById<View>(R.id.dialog_button)!!.performClick()
		// Lets the work posted by the click run before checking that the screen is finishing.
		rule.waitForIdle()
		assertTrue(screen!!.isFinishing)
	}

	/**
	 * Posts a JSON body that names the method and embeds params unchanged, so params must already
	 * be valid JSON. The call is synchronous and goes to AxCall under the gdp.baseUrl system
	 * property; the reply must contain status 1 and is shown when it does not.
	 */
	private fun callStandIn(method: String, params: String) {
		val body = """{"method":"$method","params":$params}""".toRequestBody("application/json".toMediaType())
		val request = Request.Builder().url(System.getProperty("gdp.baseUrl") + "AxCall").post(body).build()
		val answer = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
		assertTrue(answer, answer.contains("\"status\":1"))
	}
}
