/*
 * Draws the app's top bar in Compose, with a home icon button on the left, either a bold title or
 * a tappable logo, and caller-supplied actions on the right. The activity extension fills in the
 * activity's own title and a back-press home action, then hands everything to GdpToolbar. When a
 * ScrollState is passed, its offset sets the bar's shadow through calcElevation instead of the
 * fixed elevation. A preview function renders a sample bar.
 */
package com.alletia.gdp.composables

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.alletia.gdp.MainActivity
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.skotlinextensions.clearTask
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Being an extension on the activity lets the defaults read its title and send home-icon taps to
 * onBackPressed.
 */
@Composable
fun ComponentActivity.GdpActivityToolbar(
        @DrawableRes homeIcon: Int,
        title: String? = null,
        titleColor: Color = GdpMarineBlue,
        elevation: Dp = 0.dp,
        elevationScrollState: ScrollState? = null,
        useLogo: Boolean = false,
        onHomePressed: () -> Unit = { onBackPressed() },
        backgroundColor: Color = Color.White,
        actions: @Composable RowScope.() -> Unit = GdpToolbarLambdas.emptyActivityToolbarActions
) {
    // A null title falls back to the activity's own title, and since canGoHome is not passed the
    // logo stays clickable.
    GdpToolbar(
            homeIcon = homeIcon,
            title = title ?: getTitle().toString(),
            titleColor = titleColor,
            elevation = elevation,
            elevationScrollState = elevationScrollState,
            useLogo = useLogo,
            onHomePressed = onHomePressed,
            backgroundColor = backgroundColor,
            actions = actions
    )
}

// Grows the elevation linearly with the scroll offset, reaching maxElevation at maxScroll.
private fun calcElevation(scrollValue: Int, maxElevation: Int = 12, maxScroll: Int = 200): Dp {
    // The offset is clamped before scaling, so offset 50 gives 12*50/200 = 3 dp, offset 100 gives
    // 6 dp, and any offset past 200 stays at 12 dp.
    return (maxElevation * min(scrollValue.toDouble(), maxScroll.toDouble()) / maxScroll).roundToInt().dp
}

/**
 * The home handler defaults to null here, unlike the activity version, so a bare call gets a home
 * icon that does nothing.
 */
@Composable
fun GdpToolbar(
    @DrawableRes homeIcon: Int,
    title: String = "",
    titleColor: Color = GdpMarineBlue,
    elevation: Dp = 0.dp,
    elevationScrollState: ScrollState? = null,
    useLogo: Boolean = false,
    onHomePressed: (() -> Unit)? = null,
    canGoHome: Boolean = true,
    backgroundColor: Color = Color.White,
    actions: @Composable RowScope.() -> Unit = GdpToolbarLambdas.emptyToolbarActions
) {
    // This is read during composition because the logo's click lambda runs later, outside
    // composition, where LocalContext cannot be queried.
    val context = LocalContext.current
    
    // The elevation argument is ignored whenever elevationScrollState is set, because the
    // scroll-driven value takes precedence.
    TopAppBar(
            title = {
                if (useLogo) {
                    Image(
                            painter = painterResource(id = R.drawable.logo_color),
                            contentDescription = "Acme Supplies",
                            modifier = Modifier
                                .clickable(enabled = canGoHome) {
                                    // A tap builds an intent for MainActivity, applies clearTask
                                    // to it, and starts it from the composition's context.
                                    Intent(context, MainActivity::class.java).run {
                                        clearTask()
                                        context.startActivity(this, null)
                                    }
                                }
                                .padding(end = 12.dp)
                    )
                } else {
                    // This branch is shown when useLogo is false, and with the default empty title
                    // it renders blank text.
                    Text(text = title, color = titleColor, fontWeight = FontWeight.ExtraBold)
                }
            },
            navigationIcon = {
                IconButton(onClick = { onHomePressed?.invoke() }) {
                    // The surrounding button calls onHomePressed only when it is non-null, so a
                    // null handler leaves the icon tappable but inert.
                    Image(
                            painter = painterResource(id = homeIcon),
                            contentDescription = "Home",
                            alignment = Alignment.Center,
                            contentScale = ContentScale.Inside
                    )
                }
            },
            actions = actions,
            backgroundColor = backgroundColor,
            elevation = elevationScrollState?.let { calcElevation(it.value) } ?: elevation
    )
}

@Composable
fun TestPreview() {
    // Only the required icon and a title are set, so every other parameter, including actions,
    // keeps its default.
    GdpToolbar(
        homeIcon = R.drawable.nav_back,
        title = "Iniciar sessió"
    )
}
