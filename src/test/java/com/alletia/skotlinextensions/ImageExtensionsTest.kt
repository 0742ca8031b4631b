/*
 * Checks the Bitmap helpers on a 40×20 red bitmap, and the Glide loaders, which report success or
 * failure through a callback awaited with waitFor. Each ImageView is created on its own launched
 * activity with a 40×40 layout size. Files are loaded from the cache, and URLs from a Loopback
 * server.
 */
package com.alletia.skotlinextensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import com.alletia.gdp.waitFor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** ImageExtensions: Glide loads into an ImageView (a file, a loopback URL), and the Bitmap helpers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageExtensionsTest {
	private val photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

	private fun imageView() = ImageView(launch(HostActivity::class.java)).apply { layoutParams = ViewGroup.LayoutParams(40, 40) }

	@Test
	fun bitmapHelpersResizeRotateAndSave() {
		// Width 10 keeps the 2:1 ratio, so the height is 5; resizeToHeight with 10 gives width 20;
		// a quarter turn swaps 40×20 to 20×40.
		assertEquals(listOf(10, 5), photo.resize(10).let { listOf(it.width, it.height) })
		assertEquals(listOf(20, 10), photo.resizeToHeight(10).let { listOf(it.width, it.height) })
		assertEquals(listOf(20, 40), photo.rotate(90f).let { listOf(it.width, it.height) })
		// photos/ does not exist yet, so save has to create the folder.
		val file = File(appContext.cacheDir, "photos/red.png")
		photo.save(file, Bitmap.CompressFormat.PNG)
		val read = BitmapFactory.decodeByteArray(file.readBytes(), 0, file.readBytes().size)
		// PNG is lossless, so the pixel reads back as exact red.
		assertEquals(listOf(40, 20, Color.RED), listOf(read.width, read.height, read.getPixel(5, 5)))
	}

	@Test
	fun glideLoadsFilesAndUrlsAndReportsFailures() {
		val file = File(appContext.cacheDir, "red.png").apply { outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) } }
		val fromFile = imageView()
		var fileLoaded: Boolean? = null
		fromFile.loadFileRoundedCorners(file, 8) { fileLoaded = it }
		waitFor { fileLoaded != null }
		assertEquals(true, fileLoaded)
		assertNotNull(fromFile.drawable)

		Loopback(mapOf("/red.png" to file.readBytes())).use { server ->
			val circle = imageView()
			var urlLoaded: Boolean? = null
			circle.loadUrlCircle(server.url("/red.png"), fadeIn = false) { urlLoaded = it }
			val missing = imageView()
			var missingLoaded: Boolean? = null
			// Loopback answers an unknown path with 404, and the callback then reports false.
			missing.loadUrl(server.url("/missing.png")) { missingLoaded = it }
			waitFor { urlLoaded != null && missingLoaded != null }
			assertEquals(listOf(true, false), listOf(urlLoaded, missingLoaded))
			assertNotNull(circle.drawable)
		}
	}
}
