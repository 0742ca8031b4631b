/*
 * Shows a video inside a Compose layout by hosting ExoPlayer's PlayerView in an AndroidView.
 * VideoPlayer either uses a player passed in by the caller or builds one from the url through
 * getExoPlayer. It starts playback once for each player, and when leaving composition it releases
 * only the players it built itself. Controller visibility is passed to the caller as a Boolean.
 */
package com.alletia.scomposecomponents.components

import android.content.Context
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

/**
 * Simple video player.
 *
 * Example:
 * ```
 * VideoPlayer(url = "https://www..."),
 * ```
 *
 * @param url Url to play.
 * @param player Player instance.
 * @param onControllerVisibilityChange Invoke when controller visbility change
 */
@Composable
fun VideoPlayer(
    modifier: Modifier = Modifier,
    url: String? = null,
    player: ExoPlayer? = null,
    onControllerVisibilityChange: (Boolean) -> Unit = {},
) {
    val context = LocalContext.current
    // The player is keyed on the context, url and player, so a later change of url or player on
    // recomposition rebuilds it. With no player and no url, the media item gets an empty uri.
    val builtPlayer = remember(context, url, player) {
        // getExoPlayer already calls prepare, so a built player is prepared before the
        // LaunchedEffect runs.
        player ?: getExoPlayer(context, url.orEmpty())
    }

    DisposableEffect(builtPlayer) {
        onDispose {
            // This reads the player parameter captured when the effect was set up, so a
            // caller-supplied player is never released here and stays the caller's to release.
            if (player == null) {
                builtPlayer.release()
            }
        }
    }

    LaunchedEffect(builtPlayer) {
        // A player that is already playing keeps its state; otherwise prepare is called and
        // playWhenReady starts playback as soon as the media is ready.
        if(!builtPlayer.isPlaying) {
            builtPlayer.prepare()
            builtPlayer.playWhenReady = true
        }
    }

    AndroidView(
        factory = {
            PlayerView(it).apply {
                setControllerVisibilityListener {
                    if (it == View.VISIBLE) {
                        onControllerVisibilityChange(true)
                    } else {
                        onControllerVisibilityChange(false)
                    }
                }
                // Reports the visibility at creation, so the caller has a value before any change
                // event arrives.
                onControllerVisibilityChange(isControllerVisible)
                // The factory runs once per view; the update block below reassigns the player, so
                // a rebuilt builtPlayer reaches the existing PlayerView.
                this.player = builtPlayer
            }
        },
        update = {
            it.player = builtPlayer
        },
        modifier = modifier,
    )
}

/**
 * Builds a player for one progressive stream at url, read through a default data source whose user
 * agent comes from the app package name. The player is prepared before it is returned.
 */
fun getExoPlayer(context: Context, url: String): ExoPlayer {
    val exoPlayer = SimpleExoPlayer.Builder(context).build()
    val defaultDataSourceFactory = DefaultDataSourceFactory(
        context, Util.getUserAgent(context, context.packageName)
    )
    val dataSourceFactory: DataSource.Factory = defaultDataSourceFactory
    val mediaItem = MediaItem.fromUri(url)

    val videoSource: MediaSource =
        ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)

    exoPlayer.setMediaSource(videoSource)
    exoPlayer.prepare()
    return exoPlayer
}
