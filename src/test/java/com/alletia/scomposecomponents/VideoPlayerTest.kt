/*
 * Plays a generated one-second WAV through VideoPlayer and getExoPlayer and checks what the player
 * reports. oneSecondWav writes the clip into the activity's cache, so it needs the activity that
 * the host chain has already launched. The first test reaches the player by searching the view
 * tree for the PlayerView; the second gets the player directly from getExoPlayer.
 */
package com.alletia.scomposecomponents

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.alletia.gdp.waitFor
import com.alletia.scomposecomponents.components.VideoPlayer
import com.alletia.scomposecomponents.components.getExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** VideoPlayer and getExoPlayer on a local media file (a one-second WAV, which ExoPlayer's extractors read). */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
	/**
	 * This is not a rule on its own: withHost wraps it so that ComponentActivity is registered
	 * before this rule starts it.
	 */
	val compose = createAndroidComposeRule<ComponentActivity>()
	@get:Rule val host = withHost(compose)

	private fun oneSecondWav(): File {
		val rate = 8000
		// 8000 samples per second at 2 bytes each gives 16000 bytes of sound, which follow the
		// 44-byte header.
		val data = rate * 2
		val bytes = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
			.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
			.putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
			.put("data".toByteArray()).putInt(data).array()
		return File(compose.activity.cacheDir, "clip.wav").apply { writeBytes(bytes) }
	}

	/**
	 * Searches depth-first and returns the first PlayerView it finds, or null if there is none.
	 */
	private fun View.findPlayerView(): PlayerView? = this as? PlayerView
		?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findPlayerView() } }

	@Test
	fun videoPlayerLoadsTheUrlAndStartsPlaying() {
		val url = Uri.fromFile(oneSecondWav()).toString()
		var controllerVisible: Boolean? = null
		compose.setContent { VideoPlayer(url = url, onControllerVisibilityChange = { controllerVisible = it }) }
		compose.waitForIdle()

		val player = compose.activity.window.decorView.findPlayerView()!!.player!!
		// A one-second clip may already have played to its end when this is checked, so either
		// state counts as loaded.
		waitFor { player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_ENDED }
		assertNull(player.playerError)
		assertTrue(player.playWhenReady)
		assertEquals(1000L, player.duration)
		assertNotNull(controllerVisible)
		compose.runOnIdle { player.release() }
	}

	@Test
	fun getExoPlayerPreparesTheMediaForTheCaller() {
		val player = getExoPlayer(compose.activity, Uri.fromFile(oneSecondWav()).toString())
		waitFor { player.duration == 1000L }
		assertNull(player.playerError)
		assertTrue(player.playbackState != Player.STATE_IDLE)
		// getExoPlayer prepares the media but leaves it to the caller to start playback.
		assertEquals(false, player.playWhenReady)
		player.release()
	}
}
