package com.alletia.gdp.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alletia.gdp.R
import com.alletia.gdp.dialog
import com.alletia.gdp.until

/** Starts [cls] as another screen would (no extras). */
fun <A : Activity> launch(cls: Class<A>): ActivityScenario<A> =
	ActivityScenario.launch(Intent(ApplicationProvider.getApplicationContext(), cls))

/** Waits until [text] is shown. */
fun ComposeTestRule.shows(text: String) =
	until { onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/** The form field (GdpFormField) whose label is [hint]. */
fun field(hint: String): SemanticsMatcher = hasSetTextAction() and hasText(hint)

/** Types [text] into the field labelled [hint], replacing what it held. */
fun ComposeTestRule.type(hint: String, text: String) = onNode(field(hint)).performTextReplacement(text)

/** The activity behind [scenario], to look at its state after it finished. */
fun <A : Activity> activityOf(scenario: ActivityScenario<A>): A {
	var activity: A? = null
	scenario.onActivity { activity = it }
	return activity!!
}

/** The GdpAlertDialog on screen and its message, once one shows. */
fun ComposeTestRule.gdpDialog(): Pair<Dialog, String> {
	val dialog = dialog()
	return dialog to dialog.findViewById<TextView>(R.id.dialog_message)!!.text.toString()
}

/** Presses the GdpAlertDialog's button. */
fun Dialog.pressButton() {
	findViewById<android.view.View>(R.id.dialog_button)!!.performClick()
}
