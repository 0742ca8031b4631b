/*
 * Supplies the transform for content animated on a Boolean, passed wherever a transition lambda is
 * expected; the object holds no state.
 */
package com.alletia.gdp

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import com.alletia.scomposecomponents.components.simpleEnterTransition
import com.alletia.scomposecomponents.components.simpleExitTransition

@ExperimentalAnimationApi
internal object MainContentTransition : (AnimatedContentTransitionScope<Boolean>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<Boolean>): ContentTransform =
        with(scope) {
            // The choice depends on targetState: switching to true uses the 350 enter and
            // switching to false uses the 500 exit.
            when (targetState) {
                true -> simpleEnterTransition(350)
                false -> simpleExitTransition(500)
            }
        }
}
