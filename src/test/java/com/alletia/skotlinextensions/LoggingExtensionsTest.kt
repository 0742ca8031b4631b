/*
 * Checks that the logging helpers write warn, info and error entries with the expected tags and
 * messages. It also checks that time returns its block's value, that getTime returns at least the
 * milliseconds the block slept, that callerLogString lists the calling frames innermost first, and
 * that the memory report has the expected shape.
 */
package com.alletia.skotlinextensions

import android.util.Log
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** LoggingExtensions beyond the app's elog/dlog (levels, timing, the caller's frames) and MemoryExtensions. */
@RunWith(RobolectricTestRunner::class)
class LoggingExtensionsTest {
	/**
	 * The helper wraps callerLogString, so the first frame is this helper and the second is the
	 * test method that called it.
	 */
	private fun whoCalls() = callerLogString()

	@Test
	fun logsAtTheirLevelsTimesAndNamesTheCaller() {
		"low stock".wlog("Stock")
		"synced".ilog("Sync")
		// elog on an Order is expected to use the receiver's class name as the tag and to prefix
		// the message with "Error: ".
		Order().elog("no lines")
		// containsAll is used rather than equality because other entries may also be in the log.
		val logged = ShadowLog.getLogs().map { Triple(it.type, it.tag, it.msg) }
		assertTrue(logged.containsAll(listOf(Triple(Log.WARN, "Stock", "low stock"), Triple(Log.INFO, "Sync", "synced"),
			Triple(Log.ERROR, "Order", "Error: no lines"))))

		assertEquals(42, time("answer") { 42 })
		assertTrue(getTime("wait") { Thread.sleep(30) } >= 30)

		val frames = whoCalls()
		assertTrue(frames[0], frames[0].contains("whoCalls"))
		assertTrue(frames[1], frames[1].contains("logsAtTheirLevelsTimesAndNamesTheCaller"))
	}

	@Test
	fun reportsUsedAndFreeMemory() {
		// 3 × 512 × 1024 = 1,572,864 bytes, and dividing by 1,048,576 gives 1.5, so a megabyte
		// here is 1024 × 1024 bytes.
		assertEquals(1.5, (3L * 512 * 1024).bytesToMegabytes(), 1e-9)
		val report = logMemory()
		// The expected shape is a 20-character bar of '=' and spaces, then the used and total
		// megabytes, then the free megabytes in brackets.
		assertTrue(report, Regex("""Memory \[[= ]{20}] [\d.,]+MB / [\d.,]+MB \(Free: [\d.,]+MB\)""").matches(report))
		// withNative adds a second line for native memory.
		val lines = logMemory(withNative = true).lines()
		assertEquals(2, lines.size)
		assertTrue(lines[1], lines[1].startsWith("Native Memory ["))
	}

	class Order
}
