package com.alletia.scomposecomponents.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.with

/**
 * Forward navigation: new content slides in from the right while old content slides out to the
 * left, both over the same duration in milliseconds.
 */
fun <T> AnimatedContentScope<T>.simpleEnterTransition(
    duration: Int = 250
) = slideIntoContainer(AnimatedContentScope.SlideDirection.Left, tween(duration)) with
    slideOutOfContainer(AnimatedContentScope.SlideDirection.Left, tween(duration))

/**
 * Mirror of the enter transition, sliding rightward for backward navigation.
 */
fun <T> AnimatedContentScope<T>.simpleExitTransition(
    duration: Int = 250
) = slideIntoContainer(AnimatedContentScope.SlideDirection.Right, tween(duration)) with
    slideOutOfContainer(AnimatedContentScope.SlideDirection.Right, tween(duration))

/**
 * Both fades share one duration so the outgoing and incoming content cross at the midpoint.
 */
fun <T> AnimatedContentScope<T>.simpleCrossFadeTransition(
    duration: Int = 250
) = fadeIn(tween(duration)) with
    fadeOut(tween(duration))
