/*
 * Exercises text search. Main's search icon starts ProductSearchActivity, a typed query lists
 * product cards page by page and is saved to the search history in GdpPreferences, history rows
 * rerun or delete their query, and a query extra searches on arrival. Every test starts from
 * resetSearchState, so the history is empty and the user logged out.
 */
package com.alletia.gdp.search

import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.MainActivity
import com.alletia.gdp.R
import com.alletia.gdp.activities.products.ProductDetailActivity
import com.alletia.gdp.activities.products.ProductSearchActivity
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.gdp.startedBy
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Text search from Main's search bar, paged results, the search history. */
@RunWith(RobolectricTestRunner::class)
class ProductSearchTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun start() = resetSearchState()

	@Test
	fun mainSearchBarOpensSearchWhoseQueryListsPagedCardsSavedInHistoryAndARowOpensTheDetail() {
		val main = launch(MainActivity::class.java)
		rule.waitText(str(R.string.home_placeholder_search))
		rule.onNodeWithContentDescription("Search").performClick()
		// Advances the main looper 100 ms so work posted by the click runs before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
		val intent = rule.startedBy(main)
		assertEquals(ProductSearchActivity::class.java.name, intent.component?.className)

		// Main is closed and the recorded intent launched by hand, because Robolectric only
		// records the activities an activity starts.
		main.close()
		val search = ActivityScenario.launch<ProductSearchActivity>(intent)
		rule.onNode(hasSetTextAction()).performTextInput("unid")
		rule.onNode(hasSetTextAction()).performImeAction()
		// Every seeded product matches "unid": a page of 10 cards, then the next page from offset 11 on scrolling.
		rule.waitText("NAPKINS 1 PLY 'MINI' 17x17 CM WHITE TISSUE (6000 UNID.)")
		assertEquals(listOf("unid"), GdpPreferences.mutableSearchHistory.value)
		// Index 9 is the last card of the first page of 10; scrolling there makes the list ask for
		// the next page.
		rule.onNode(hasScrollToIndexAction()).performScrollToIndex(9)
		// performScrollToIndex throws while index 13 does not exist, so retrying until it succeeds
		// waits for the second page to arrive.
		rule.waitUntil(15_000) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToIndex(13) }.isSuccess }
		rule.waitText("BIN BAGS 85x105 CM 120 L BLACK (200 UNID.)")

		rule.onNodeWithText("BIN BAGS 85x105 CM 120 L BLACK (200 UNID.)").performClick()
		val detail = rule.startedBy(search)
		assertEquals(ProductDetailActivity::class.java.name, detail.component?.className)
		assertEquals("131.01", detail.getStringExtra("productId"))
	}

	@Test
	fun historyRowRerunsItsQueryAndItsXDeletesIt() {
		// Two queries go straight into the preferences, so the screen opens with history rows and
		// no search run.
		GdpPreferences.addToSearchHistory("foil")
		GdpPreferences.addToSearchHistory("napkins")
		launch(ProductSearchActivity::class.java)
		rule.waitText("foil")

		rule.onNodeWithContentDescription("Delete foil").performClick()
		// The X removes both the row and the stored entry, leaving only napkins.
		rule.waitUntil(15_000) { rule.onAllNodesWithText("foil").fetchSemanticsNodes().isEmpty() }
		assertEquals(listOf("napkins"), GdpPreferences.mutableSearchHistory.value)

		rule.onNodeWithText("napkins").performClick()
		rule.waitText("NAPKINS 1 PLY 'MINI' 17x17 CM WHITE TISSUE (6000 UNID.)")
		rule.onAllNodesWithText("napkins").assertCountEquals(1)
	}

	@Test
	fun queryExtraSearchesOnArrivalAndNoMatchShowsNoData() {
		// An unknown word gives no results: the no-data text shows and the query text stays
		// visible.
		launch(ProductSearchActivity::class.java, "query" to "zebra")
		rule.waitText(str(R.string.search_nodata))
		rule.onNodeWithText("zebra").assertExists()
	}
}
