/*
 * Three reusable AnimatedContent transition builders, each pairing an enter and an exit animation
 * that share one tween duration (250 ms unless given) through `with`, so both halves start and end
 * together.
 */
package com.alletia.scomposecomponents.components

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.with

/**
 * New content slides in from the right, moving left, while the old content slides out the left
 * edge.
 */
fun <T> AnimatedContentTransitionScope<T>.simpleEnterTransition(
    duration: Int = 250
) = slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Left, tween(duration)) with
    slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Left, tween(duration))

/**
 * Mirror of simpleEnterTransition: both contents move right.
 */
fun <T> AnimatedContentTransitionScope<T>.simpleExitTransition(
    duration: Int = 250
) = slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right, tween(duration)) with
    slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Right, tween(duration))

/**
 * Old content fades out while new content fades in over the same span.
 */
fun <T> AnimatedContentTransitionScope<T>.simpleCrossFadeTransition(
    duration: Int = 250
) = fadeIn(tween(duration)) with
    fadeOut(tween(duration))
