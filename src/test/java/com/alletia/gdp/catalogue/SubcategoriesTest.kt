/*
 * Walks from the home's category menu to SubcategoriesActivity and on to CategoryProductsActivity,
 * launching each captured intent in turn. Along the way it checks the slide-up enter and
 * slide-down exit animations. It also checks that a subcategory's children are fetched from
 * ws_get_categories_from_categoryId only once. Finally it checks the category, parentCategory and
 * parentSubcategory extras the products screen receives. A second test makes the subcategory load
 * fail and checks that the dialog's button, not the dialog appearing, closes the screen.
 */
package com.alletia.gdp.catalogue

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescriptionExactly
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.MainActivity
import com.alletia.gdp.R
import com.alletia.gdp.activities.SubcategoriesActivity
import com.alletia.gdp.activities.products.CategoryProductsActivity
import com.alletia.gdp.dialog
import com.alletia.gdp.logOut
import com.alletia.gdp.model.Category
import com.alletia.gdp.opened
import com.alletia.gdp.until
import com.alletia.skotlinextensions.putJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home's category menu → the category's subcategories and their children → a category's products. */
@RunWith(RobolectricTestRunner::class)
class SubcategoriesTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun start() = logOut()

	@Test
	fun menuCategoryOpensItsSubcategoriesAndAChildItsProducts() {
		val subcategoriesIntent = ActivityScenario.launch(MainActivity::class.java).use { home ->
			rule.onNodeWithContentDescription("Categories").performClick()
			rule.waitForText("Cleaning")
			rule.onNodeWithText("Cleaning").performClick()
			// Read on the home activity, because the pending enter animation is recorded on the
			// activity that started the next screen.
			home.onActivity { assertEquals(R.anim.slide_in_bottom, shadowOf(it).pendingTransitionEnterAnimationResourceId) }
			rule.opened(home, SubcategoriesActivity::class.java)
		}
		assertEquals("CLEANING", subcategoriesIntent.category("category")?.categoryId)

		val productsIntent = ActivityScenario.launch<SubcategoriesActivity>(subcategoriesIntent).use { screen ->
			rule.waitForText("Wipes & cloths")
			rule.onNodeWithText("Bin bags").assertExists()
			// The arrow of the only subcategory with children expands them, loaded once: closing and opening again asks nothing.
			val arrow = hasContentDescriptionExactly("") and hasClickAction() and isEnabled()
			rule.onNode(arrow).performClick()
			rule.waitForText("Disposable wipes")
			rule.onNode(arrow).performClick()
			// Waiting for the children to vanish proves the second tap collapsed them before the
			// third tap reopens them.
			rule.waitUntil(15_000) { rule.onAllNodes(hasText("Disposable wipes")).fetchSemanticsNodes().isEmpty() }
			rule.onNode(arrow).performClick()
			rule.waitForText("Microfibre cloths")
			// One call for the menu's category and one for the expanded subcategory; reopening
			// added none.
			assertEquals(listOf("CLEANING", "WIPES"), standInCalls("ws_get_categories_from_categoryId").map { it.get("categoryId").asString })

			rule.onNodeWithText("Disposable wipes").performClick()
			val intent = rule.opened(screen, CategoryProductsActivity::class.java)

			// Close goes back, sliding down.
			var activity: Activity? = null
			screen.onActivity { activity = it }
			rule.onNodeWithContentDescription("Close").performClick()
			assertTrue(activity!!.isFinishing)
			assertEquals(R.anim.slide_out_bottom, shadowOf(activity).pendingTransitionExitAnimationResourceId)
			intent
		}
		assertEquals("WIPES_DISPOSABLE", productsIntent.category("category")?.categoryId)
		// Both parents travel as Gson JSON extras and are decoded by category().
		assertEquals("CLEANING", productsIntent.category("parentCategory")?.categoryId)
		assertEquals("WIPES", productsIntent.category("parentSubcategory")?.categoryId)

		// The products screen shows both parents above the category's bar; the parent row closes it.
		ActivityScenario.launch<CategoryProductsActivity>(productsIntent).use { screen ->
			rule.waitForText("MULTI-PURPOSE WIPES", substring = true)
			rule.onNodeWithText("Wipes & cloths").assertExists()
			rule.onNodeWithText("Disposable wipes").assertExists()
			var activity: Activity? = null
			screen.onActivity { activity = it }
			rule.onNodeWithText("Cleaning").performClick()
			// Polled with until, because finishing may happen after the click returns.
			rule.until { activity!!.isFinishing }
		}
	}

	@Test
	fun failedSubcategoryLoadShowsTheDialogAndClosesTheScreen() {
		val gone = Category("GONE", "Old category", null, "c_ic_gone", true)
		val intent = Intent(ApplicationProvider.getApplicationContext(), SubcategoriesActivity::class.java).apply { putJson("category", gone) }
		ActivityScenario.launch<SubcategoriesActivity>(intent).use { screen ->
			var activity: Activity? = null
			screen.onActivity { activity = it }
			val dialog = rule.dialog()
			assertEquals("Category GONE not found", dialog.findViewById<TextView>(R.id.dialog_message)!!.text.toString())
			// The screen is still open while the dialog shows, so the closing checked next comes
			// from the button and not from the failed load.
			assertTrue(!activity!!.isFinishing)
			dialog.findViewById<android.view.View>(R.id.dialog_button)!!.performClick()
			rule.until { activity!!.isFinishing }
		}
	}
}
