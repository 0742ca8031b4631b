/*
 * Checks that enableLogging writes each Room query, and its arguments, under the given tag, and
 * that with its debug-only default it leaves an earlier query callback on the builder in place.
 * Room needs a generated NotesDb_Impl to build NotesDb, so one is written here by hand. It opens a
 * version 1 database with no tables, which is enough for queries that read no table.
 */
package com.alletia.skotlinextensions

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.alletia.gdp.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CopyOnWriteArrayList

/** A database with no tables. */
abstract class NotesDb : RoomDatabase()

/** What Room's compiler would generate for NotesDb (the build runs no annotation processing). */
@Suppress("ClassName", "unused")
class NotesDb_Impl : NotesDb() {
	/**
	 * The open helper is built with the factory, context and name that Room puts in config, so the
	 * in-memory builder's database stays in memory.
	 */
	override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
		config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
			.callback(object : SupportSQLiteOpenHelper.Callback(1) {
				// Both callbacks are empty because there is no schema to create or migrate.
				override fun onCreate(db: SupportSQLiteDatabase) {}
				override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
			}).build())

	override fun createInvalidationTracker() = InvalidationTracker(this)

	/**
	 * Nothing to clear, since the database has no tables.
	 */
	override fun clearAllTables() {}
}

/** RoomExtensions: enableLogging logs each query with its arguments. */
@RunWith(RobolectricTestRunner::class)
class RoomExtensionsTest {
	private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

	@Test
	fun logsQueriesOnlyWhenAskedTo() {
		val db = Room.inMemoryDatabaseBuilder(appContext, NotesDb::class.java).enableLogging("Notes", onlyOnDebug = false).build()
		db.openHelper.writableDatabase.query("SELECT ? + 1", arrayOf(41)).close()
		// The log lines may be written after query returns, so the test waits for the arguments
		// line before it checks the query line.
		waitFor { "With arguments: [41]" in logged("Notes") }
		assertTrue("Room query: SELECT ? + 1" in logged("Notes"))
		db.close()

		// Not asked to (onlyOnDebug): the builder is left as it was, so a query callback set before stays the one called.
		val seen = CopyOnWriteArrayList<String>()
		// Runnable::run calls the callback on the querying thread, so seen is filled before the
		// assertion and no wait is needed.
		val quiet = Room.inMemoryDatabaseBuilder(appContext, NotesDb::class.java).setQueryCallback({ query, _ -> seen += query }, Runnable::run)
			.enableLogging("Quiet").build()
		quiet.openHelper.writableDatabase.query("SELECT 1").close()
		assertTrue(seen.toString(), "SELECT 1" in seen)
		quiet.close()
	}
}
