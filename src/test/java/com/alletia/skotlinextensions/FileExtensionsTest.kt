/*
 * Covers writing, copying, sharing and uploading files, downloading over Loopback, zipping, and
 * reading assets. Zip results are checked through entries, which lists a ZIP's entry names in
 * sorted order so the tests don't depend on write order. Asynchronous operations (download,
 * compressTo, zip) are awaited with waitFor on a flag that their callback sets.
 */
package com.alletia.skotlinextensions

import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import com.alletia.gdp.waitFor
import okio.Buffer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/** FileExtensions, AssetsExtensions and ZipExtensions. */
@RunWith(RobolectricTestRunner::class)
class FileExtensionsTest {
	data class Shop(val name: String, val open: Boolean)

	private fun File.entries() = ZipFile(this).use { zip -> zip.entries().toList().map { it.name }.sorted() }

	@Test
	fun writesCopiesSharesAndUploadsAFile() {
		val invoice = File(appContext.filesDir, "invoice.txt").apply { write("Invoice 42") }
		val copy = File(appContext.cacheDir, "copy.txt")
		invoice.copy(copy)
		assertEquals("Invoice 42", copy.readText())

		val share = appContext.getShareFileIntent(invoice, "text/plain")
		assertEquals(Intent.ACTION_SEND, share.action)
		val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
		// The file provider maps filesDir to the files path, so the URI ends with the file's own
		// name.
		assertEquals("content://com.alletia.gdp.provider/files/invoice.txt", uri.toString())
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
		assertEquals("invoice.txt", appContext.getFileNameFromContentUri(uri))

		val part = invoice.toPart(appContext, "doc", "text/plain")
		// toPart uses the file's name as the filename and the given name as the form field.
		assertEquals("form-data; name=\"doc\"; filename=\"invoice.txt\"", part.headers?.get("Content-Disposition"))
		// The part's body is written into an okio Buffer so its text can be read back.
		assertEquals("Invoice 42", Buffer().also { part.body.writeTo(it) }.readUtf8())
	}

	@Test
	fun downloadsAndCompressesFiles() {
		Loopback(mapOf("/catalogue.csv" to "id,name\n1,milk".toByteArray())).use { server ->
			val target = File(appContext.cacheDir, "catalogue.csv")
			var downloaded = false
			server.url("/catalogue.csv").downloadTo(target) { downloaded = true }
			waitFor { downloaded }
			assertEquals("id,name\n1,milk", target.readText())

			val zip = File(appContext.cacheDir, "out/files.zip").apply { parentFile!!.mkdirs() }
			var zipped = false
			// compressTo stores each file under its bare name, whatever folder it came from.
			listOf(target, File(appContext.filesDir, "note.txt").apply { writeText("hi") }).compressTo(zip) { zipped = true }
			waitFor { zipped }
			assertEquals(listOf("catalogue.csv", "note.txt"), zip.entries())
		}
	}

	@Test
	fun zipsFoldersKeepingOrFlatteningTheirStructure() {
		val photos = File(appContext.filesDir, "photos").apply { File(this, "2024").mkdirs() }
		File(photos, "a.jpg").writeText("a")
		File(photos, "2024/b.jpg").writeText("b")
		val note = File(appContext.filesDir, "note.txt").apply { writeText("n") }

		val kept = File(appContext.cacheDir, "zips/kept.zip")
		// The folder's own name becomes the first path segment of every entry, including those in
		// subfolders.
		photos.zipSynchronous(kept)
		assertEquals(listOf("photos/2024/b.jpg", "photos/a.jpg"), kept.entries())
		val flat = File(appContext.cacheDir, "zips/flat.zip")
		// Without folder structure, entries are bare names, and allowedFiles limits the archive to
		// the listed file.
		photos.zipSynchronous(flat, keepFolderStructure = false, allowedFiles = listOf(File(photos, "2024/b.jpg")))
		assertEquals(listOf("b.jpg"), flat.entries())

		val both = File(appContext.cacheDir, "zips/both.zip")
		var done = false
		// Zipping a list mixes both forms: the loose file sits at the root, and the folder's files
		// sit under its name.
		listOf(photos, note).zip(both) { done = true }
		waitFor { done }
		assertEquals(listOf("note.txt", "photos/2024/b.jpg", "photos/a.jpg"), both.entries())
		assertEquals("b", ZipFile(both).use { it.getInputStream(it.getEntry("photos/2024/b.jpg")).reader().readText() })
	}

	@Test
	fun readsJsonListsAndCopiesAssets() {
		// the app ships no assets: an asset package (point.json, docs/readme.txt) is added to its AssetManager
		val pack = File(appContext.cacheDir, "assets.zip")
		ZipOutputStream(pack.outputStream()).use { out ->
			out.putNextEntry(ZipEntry("assets/point.json")); out.write("""{"name":"Centre","open":true}""".toByteArray())
			out.putNextEntry(ZipEntry("assets/docs/readme.txt")); out.write("Opening hours".toByteArray())
		}
		// addAssetPath is not public API, so it is called by reflection; the archive's assets/
		// prefix maps to the asset root.
		AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(appContext.assets, pack.absolutePath)

		// readme.txt, which sits in docs, is not listed.
		assertEquals(listOf("point.json"), appContext.listJsons())
		assertEquals(Shop("Centre", true), appContext.getJsonFromAssets("point.json", Shop::class.java))
		// A missing asset gives null when read as JSON and an empty string when read as text.
		assertNull(appContext.getJsonFromAssets("missing.json", Shop::class.java))
		assertEquals("", appContext.getStringFromAssets("missing.json"))
		// assetsPath names the asset folder, and the copy lands in a Downloads folder under
		// filesDir.
		val copy = appContext.copyFileFromAssetsInternal("readme.txt", assetsPath = "docs")
		assertEquals(File(appContext.filesDir, "Downloads/readme.txt"), copy)
		assertEquals("Opening hours", copy.readText())
	}
}
