/*
 * Compose tests of the shared button and card components on a bare ComponentActivity. Each test
 * sets content whose inputs are mutableStateOf values owned by the test, so a write from the test
 * recomposes the component at the next idle or node fetch. The loading state is found through the
 * spinner matcher in the unmerged tree, since a button merges its children's semantics. Callbacks
 * write plain counters, which the assertions compare after each click or touch.
 */
package com.alletia.scomposecomponents

import androidx.activity.ComponentActivity
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.alletia.scomposecomponents.components.*
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Buttons.kt (SButton, SFloatingActionButton), SProgressButton and CardScaleElevationTransition, as a screen uses them. */
@RunWith(RobolectricTestRunner::class)
class ButtonsTest {
	/**
	 * Not annotated as a rule: JUnit runs it only through host, which wraps it.
	 */
	val compose = createAndroidComposeRule<ComponentActivity>()
	@get:Rule val host = withHost(compose)

	/**
	 * Matches an indeterminate progress indicator, which is how the loading spinner shows in
	 * semantics.
	 */
	private val spinner = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)

	@Suppress("DEPRECATION")
	@Test
	fun sButtonSpinsUntilTheCallerStopsIt() {
		// With loading enabled, SButton hands its click lambda a callback that ends the loading;
		// the test keeps it to stop the spinner itself.
		var stopLoading: (() -> Unit)? = null
		compose.setContent { SButton(text = "LOGIN", isLoadingEnabled = true) { stopLoading = it } }

		compose.onNodeWithText("LOGIN").performClick()
		compose.onNodeWithText("LOGIN").assertDoesNotExist()
		compose.onNode(spinner, useUnmergedTree = true).assertExists()

		// runOnIdle calls the stop callback on the UI thread once compositions settle, so the
		// label is back before the next check.
		compose.runOnIdle { stopLoading!!() }
		compose.onNodeWithText("LOGIN").assertExists()
		compose.onNode(spinner, useUnmergedTree = true).assertDoesNotExist()
	}

	@Suppress("DEPRECATION")
	@Test
	fun sButtonIsDisabledWithoutItsConditions() {
		compose.setContent { SButton(text = "LOGIN", previousConditions = false) {} }
		compose.onNodeWithText("LOGIN").assertIsNotEnabled()
	}

	@Test
	fun floatingActionButtonClicksOnlyWhenReadyAndNotLoading() {
		var clicks = 0
		var loading by mutableStateOf(false)
		var conditions by mutableStateOf(true)
		compose.setContent {
			SFloatingActionButton(icon = Icons.Filled.ArrowForward, iconContentDescription = "Next",
				loading = loading, previousConditions = conditions) { clicks++ }
		}
		compose.onNodeWithContentDescription("Next").performClick()
		assertEquals(1, clicks)

		// With its conditions false the button ignores the click, so clicks stays at 1; it is
		// found by its click action, which does not depend on what it shows.
		conditions = false
		compose.onNode(hasClickAction()).performClick()
		// Loading with conditions met still refuses the click: clicks remains 1 at the end.
		loading = true
		conditions = true
		compose.onNode(spinner, useUnmergedTree = true).assertExists()
		compose.onNode(hasClickAction()).performClick()
		assertEquals(1, clicks)
	}

	@Test
	fun progressButtonCrossFadesToItsSpinnerAndCancels() {
		var loading by mutableStateOf(false)
		var conditionsMet by mutableStateOf(true)
		var actions = 0
		var cancels = 0
		var refused = 0
		compose.setContent {
			SProgressButton(text = "Pay", isLoading = loading, conditionsToActionMet = conditionsMet,
				onConditionsToActionMetFailed = { refused++ }, onCancel = { cancels++ },
				onAction = { actions++; loading = true })
		}

		// With conditions unmet, onConditionsToActionMetFailed runs instead of onAction: actions
		// 0, refused 1.
		conditionsMet = false
		compose.onNodeWithText("Pay").performClick()
		assertEquals(listOf(0, 1), listOf(actions, refused))

		conditionsMet = true
		// The clock stops moving by itself, so the test can sample the cross-fade at chosen times.
		compose.mainClock.autoAdvance = false
		compose.onNodeWithText("Pay").performClick()
		assertEquals(1, actions)
		// halfway through the 350 ms cross-fade both contents are there, then only the spinner
		compose.mainClock.advanceTimeBy(170)
		compose.onNodeWithText("Pay", useUnmergedTree = true).assertExists()
		compose.onNode(spinner, useUnmergedTree = true).assertExists()
		// 170 + 400 = 570 ms is past the 350 ms fade, so the label is gone and only the spinner
		// remains.
		compose.mainClock.advanceTimeBy(400)
		compose.onNodeWithText("Pay", useUnmergedTree = true).assertDoesNotExist()
		compose.onNode(spinner, useUnmergedTree = true).assertExists()

		// A click while loading runs onCancel, not onAction: actions stays 1 and cancels becomes
		// 1.
		compose.onNode(hasClickAction()).performClick()
		assertEquals(listOf(1, 1), listOf(actions, cancels))
	}

	@Test
	fun cardSinksWhilePressedAndClicksOnRelease() {
		// Written by the content lambda on each composition, so it holds the elevation last
		// composed.
		var elevation: Dp? = null
		var clicks = 0
		var enabled by mutableStateOf(true)
		compose.setContent {
			CardScaleElevationTransition(elevationPressed = 1.dp, elevationNormal = 6.dp, enabled = enabled,
				onClick = { clicks++ }) { cardElevation, modifier ->
				elevation = cardElevation
				Card(modifier.testTag("card"), elevation = cardElevation) { Text("Address") }
			}
		}
		// A press without release: the card sinks to the pressed 1.dp and no click is counted yet.
		compose.onNodeWithTag("card").performTouchInput { down(center) }
		compose.waitForIdle()
		assertEquals(1.dp, elevation)
		assertEquals(0, clicks)
		compose.onNodeWithTag("card").performTouchInput { up() }
		compose.waitForIdle()
		assertEquals(listOf(6.dp, 1), listOf(elevation, clicks))

		// Once disabled, a full press and release neither changes the elevation nor counts a
		// click.
		enabled = false
		compose.onNodeWithTag("card").performTouchInput { down(center); up() }
		compose.waitForIdle()
		assertEquals(listOf(6.dp, 1), listOf(elevation, clicks))
	}

	@Test
	fun cardClickRunsTheCallbackOfTheLatestComposition() {
		var address by mutableStateOf("Home")
		var opened = ""
		compose.setContent {
			// Read during composition, so each recomposition builds a new onClick capturing the
			// current address; the test checks the card calls the latest one.
			val shown = address
			CardScaleElevationTransition(onClick = { opened = shown }) { _, modifier -> Card(modifier.testTag("card")) { Text(shown) } }
		}
		compose.onNodeWithTag("card").performTouchInput { down(center); up() }
		compose.waitForIdle()
		assertEquals("Home", opened)

		address = "Work"
		compose.waitForIdle()
		compose.onNodeWithTag("card").performTouchInput { down(center); up() }
		compose.waitForIdle()
		assertEquals("Work", opened)
	}
}
