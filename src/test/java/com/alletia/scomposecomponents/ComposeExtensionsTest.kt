/*
 * Tests the Compose helpers. The first test covers the modifiers: a click without ripple, autofill
 * registration checked through the AutofillTree, and translateWith, which moves a node as a
 * ScrollState changes. It also checks isLandscape against a configuration provided in the
 * composition. The text helpers come next: HTML to AnnotatedString, color resources, the
 * MutableState text effects, and plural strings. The last test covers the MutableState animations,
 * alphaFromScroll on a LazyListState, the app-language switch, and the back extension on Context.
 */
package com.alletia.scomposecomponents

import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillTree
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.alletia.gdp.R
import com.alletia.gdp.waitFor
import com.alletia.scomposecomponents.components.*
import com.alletia.skotlinextensions.getHtml
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Locale

/** ComposeExtensions.kt, Modifier.autofill and Modifier.translateWith. */
@RunWith(RobolectricTestRunner::class)
class ComposeExtensionsTest {
	val compose = createAndroidComposeRule<ComponentActivity>()
	@get:Rule val host = withHost(compose)

	@Test
	fun modifiersClickFillAndFollowTheScroll() {
		var clicks = 0
		var filled = ""
		// The tree is taken from LocalAutofillTree inside the composition, so the test sees the
		// same tree that the autofill modifier registers with.
		lateinit var tree: AutofillTree
		val scroll = ScrollState(0)
		compose.setContent {
			tree = LocalAutofillTree.current
			Column(Modifier.verticalScroll(scroll)) {
				Box(Modifier.size(20.dp).testTag("tap").noRippleClickable { clicks++ })
				// The autofill modifier registers one node with the given types, and the lambda
				// receives whatever value is filled in.
				Box(Modifier.size(20.dp).testTag("email").autofill(listOf(AutofillType.EmailAddress)) { filled = it })
				Box(Modifier.translateWith(scroll).size(20.dp).testTag("header"))
				// The 2000 dp filler leaves room for the column to scroll by 300 px.
				Box(Modifier.height(2000.dp))
			}
		}
		compose.onNodeWithTag("tap").performClick()
		assertEquals(1, clicks)

		// single() checks that only the email box registered with autofill.
		val node = tree.children.values.single()
		assertEquals(listOf(AutofillType.EmailAddress), node.autofillTypes)
		// The bounding box has height only after layout, which shows the node tracks its position.
		assertTrue(node.boundingBox!!.height > 0f)
		// Filling by node id delivers the value to the modifier's lambda.
		tree.performAutofill(node.id, "demo@shop.example")
		assertEquals("demo@shop.example", filled)

		// the header moves against the scroll: scrolled 300 px down, it sits 300 px higher still
		val top = compose.onNodeWithTag("header").fetchSemanticsNode().positionInRoot.y
		// scrollTo is a suspend function, so it runs blocking on the UI thread.
		compose.runOnIdle { runBlocking { scroll.scrollTo(300) } }
		// The column's scroll lifts the header by 300 px, and translateWith lifts it by another
		// 300 px, for 600 px in all.
		assertEquals(top - 600f, compose.onNodeWithTag("header").fetchSemanticsNode().positionInRoot.y, 2f)
	}

	@Test
	fun isLandscapeFollowsTheConfiguration() {
		val seen = mutableListOf<Boolean>()
		compose.setContent {
			seen += isLandscape()
			// Only this block sees a landscape Configuration, so isLandscape reads
			// LocalConfiguration: false outside the block, true inside it.
			CompositionLocalProvider(LocalConfiguration provides Configuration().apply { orientation = Configuration.ORIENTATION_LANDSCAPE }) {
				seen += isLandscape()
			}
		}
		// Only the first two entries are checked, since later recompositions may add more.
		compose.runOnIdle { assertEquals(listOf(false, true), seen.take(2)) }
	}

	@Test
	fun textHelpersStyleTypeAndCount() {
		// getHtml parses the markup and toAnnotatedString turns the b, i, u and font color tags
		// into SpanStyles over the plain text.
		val styled = "<b>Bold</b> <i>it</i> <u>un</u> <font color=\"#FF0000\">red</font>".getHtml().toAnnotatedString()
		assertEquals("Bold it un red", styled.text)
		// Keys each span by the text it covers, so each tag's style can be looked up by its word.
		val styles = styled.spanStyles.associate { styled.text.substring(it.start, it.end) to it.item }
		assertEquals(FontWeight.Bold, styles["Bold"]?.fontWeight)
		assertEquals(FontStyle.Italic, styles["it"]?.fontStyle)
		assertEquals(TextDecoration.Underline, styles["un"]?.textDecoration)
		assertEquals(Color.Red, styles["red"]?.color)

		// getComposeColor resolves the color resource into a Compose Color.
		assertEquals(Color(0xFF1B2A4E), compose.activity.getComposeColor(R.color.colorPrimary))

		val typed = mutableStateOf("cart")
		var done = false
		// autocompleteTo changes "cart" into "care", one step every millisecond, and calls the
		// lambda at the end; waitFor blocks until it has.
		typed.autocompleteTo("care", delay = 1) { done = true }
		waitFor { done }
		assertEquals("care", typed.value)
		val erased = mutableStateOf("hello")
		// reduceToLength is a suspend function that trims the value to 2 characters, here with no
		// delay between steps.
		runBlocking { erased.reduceToLength(2, delay = 0) }
		assertEquals("he", erased.value)

		// a framework plural (the app has none of its own)
		val attempts = compose.activity.resources.getIdentifier("pinpuk_attempts", "plurals", "android")
		var texts = listOf<String>()
		// Each call passes the count twice, once to choose the plural form and once to fill the
		// placeholder.
		compose.setContent { texts = listOf(quantityStringResource(attempts, 1, 1), quantityStringResource(attempts, 3, 3)) }
		compose.runOnIdle {
			assertEquals(listOf("You have 1 remaining attempt before SIM is locked.", "You have 3 remaining attempts before SIM is locked."), texts)
		}
	}

	@Test
	fun animationsScrollAlphaLanguageAndBack() {
		val count = mutableStateOf(0)
		val alpha = mutableStateOf(0f)
		count.animateTo(100, duration = 300)
		alpha.animateTo(1f, duration = 300)
		// Advancing the main looper 400 ms runs both 300 ms animations to their end values.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
		assertEquals(100, count.value)
		assertEquals(1f, alpha.value)

		// With the first item at index 0, alpha is offset / 240: 60 gives 0.25, and 300 caps at 1.
		// With a later first item, alpha is 1 whatever the offset.
		assertEquals(0.25f, LazyListState(0, 60).alphaFromScroll(240))
		assertEquals(1f, LazyListState(0, 300).alphaFromScroll(240))
		assertEquals(1f, LazyListState(1, 0).alphaFromScroll(240))

		val activity = compose.activity
		val before = Locale.getDefault()
		try {
			// configAppLanguage changes both the default Locale and the activity's resources
			// configuration; the finally restores the default for later tests.
			activity.configAppLanguage("es")
			assertEquals("es", Locale.getDefault().language)
			assertEquals("es", activity.resources.configuration.locales[0].language)
		} finally {
			Locale.setDefault(before)
		}

		(activity as android.content.Context).onBackPressed()
		assertTrue(activity.isFinishing)
	}
}
