package com.alletia.gdp.activities.orders

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.painterResource
import com.alletia.gdp.R
import com.alletia.gdp.composables.GdpLoadingAnimation

/**
 * Holds the composable lambdas the close button and loading overlay reuse, created once so
 * recomposition keeps the same instances.
 */
@Suppress("ClassName")
object `ComposableSingletons$CompleteOrderActivityKt` {

    @JvmField
    var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -985536144,
        tracked = false,
        block = @Composable {
            // The close icon is decorative here, so a null content description keeps screen
            // readers from announcing it.
            Image(
                painter = painterResource(R.drawable.close),
                contentDescription = null
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Receives the AnimatedVisibilityScope but ignores it; only the loading animation is drawn
     * while visible.
     */
    @JvmField
    var lambda_2: Function3<AnimatedVisibilityScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -985545258,
        tracked = false,
        block = @Composable { _: AnimatedVisibilityScope ->
            GdpLoadingAnimation()
        }
    ) as Function3<AnimatedVisibilityScope, Composer, Int, Unit>
}
