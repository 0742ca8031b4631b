package com.alletia.gdp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start: the launcher on the catalogue home, served by the stand-in. Also the README's start command:
 * it prints the texts on the screen and saves target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
	@get:Rule
	val rule = createAndroidComposeRule<MainActivity>()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Test
	fun launcherOpensOnTheHomeWithTheStandInCategories() {
		rule.waitUntil(15_000) { rule.onAllNodesWithText("Table & Napkins").fetchSemanticsNodes().isNotEmpty() }
		rule.waitUntil(15_000) { rule.onAllNodesWithText("Kitchen").fetchSemanticsNodes().isNotEmpty() }
		rule.waitForIdle()

		val texts = rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
			val out = mutableListOf<String>()
			fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
				node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
				node.children.forEach(::walk)
			}
			walk(root)
			out
		}
		println("Texts on the screen:\n" + texts.joinToString("\n") { "  $it" })

		val decor = rule.activity.window.decorView
		val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
		decor.draw(Canvas(bitmap))
		val file = File("target/screenshots/home.png").apply { parentFile?.mkdirs() }
		file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
		println("Screenshot: ${file.absolutePath}")
	}
}
