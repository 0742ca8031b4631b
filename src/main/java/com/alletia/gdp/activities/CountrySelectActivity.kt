/*
 * Shows a pull-to-refresh list of countries loaded through Datamanager and returns the tapped
 * country to the calling activity as a JSON extra under "country". CountrySelectScreen keeps the
 * list in saveable state and owns a refresh handler that turns the swipe indicator on and off
 * around Datamanager.getCountries. CountrySelectContent only renders the state it is handed and
 * reports pull gestures and taps back through its two callbacks. The first load runs once from a
 * LaunchedEffect, and later loads come from the pull gesture. A failed load keeps whatever list
 * was already shown and opens a GdpAlertDialog with the returned message.
 */
package com.alletia.gdp.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Country
import com.alletia.gdp.objects.GdpAlertDialog
import com.alletia.skotlinextensions.putJson
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.alletia.gdp.activities.ui.theme.gdpIceBlue
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.scomposecomponents.components.simpleVerticalScrollbar
import java.util.Locale

class CountrySelectActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            GarciaDePouTheme {
                // A surface container using the 'background' color from the theme
                Surface(color = MaterialTheme.colors.background) {
                    CountrySelectScreen()
                }
            }
        }
    }

    /**
     * This is a member of the activity, so this inside the lambdas below is the activity, which
     * setResult, finish and the dialog's show call rely on.
     */
    @Composable
    fun CountrySelectScreen() {
        Scaffold(
            topBar = {
                GdpActivityToolbar(
                    R.drawable.nav_back
                )
            },
            content = {
                val swipeRefreshState = rememberSwipeRefreshState(false)
                val countries = rememberSaveable {
                    mutableStateOf(listOf<Country>())
                }

                val refreshHandler: () -> Unit = remember(swipeRefreshState, countries, this) {
                    {
                        // The flag is raised before the request so that an empty list shows the
                        // spinner rather than the empty-list message, and the callback lowers it
                        // again on both success and failure.
                        swipeRefreshState.isRefreshing = true
                        Datamanager.getCountries { success, message, icountries ->
                            swipeRefreshState.isRefreshing = false
                            if (success)
                                // The whole list is replaced, so a successful but empty result
                                // brings the empty-list message back once refreshing stops.
                                countries.value = icountries
                            else
                                GdpAlertDialog(message).show(this)
                        }
                    }
                }

                CountrySelectContent(swipeRefreshState, countries.value, refreshHandler) {
                    // Tapping a row ends the activity with RESULT_OK and the chosen country
                    // serialised into the result intent, so the caller reads it from the "country"
                    // extra.
                    val intent = Intent()
                    intent.putJson("country", it)
                    setResult(RESULT_OK, intent)
                    finish()
                }

                // Initial load only; later loads come from the pull-to-refresh gesture
                LaunchedEffect(Unit) {
                    refreshHandler()
                }
            }
        )
    }

}

/**
 * Both callbacks default to no-ops, so this can be called with only a refresh state and a list.
 */
@Composable
fun CountrySelectContent(
    refreshState: SwipeRefreshState,
    countries: List<Country>,
    onRefresh: () -> Unit = {},
    selectCountry: (Country) -> Unit = {},
) {
    // The same list state drives both the LazyColumn and the scrollbar modifier, so the bar
    // follows the scroll position.
    val scrollState = rememberLazyListState()
    SwipeRefresh(
        state = refreshState,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize(),
        indicator = { state, trigger ->
            CountrySelectActivityLambdas.refreshIndicator(state, trigger)
        },
    ) {
        // The empty-list message needs both conditions, so it never appears while a load is in
        // progress.
        if (countries.isEmpty() && !refreshState.isRefreshing) {
            Box(modifier = Modifier
                .fillMaxSize()
                .padding(16.dp), contentAlignment = Alignment.Center) {
                Text(
                    text = stringResource(id = R.string.countryList_msg_empty),
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            // Catalan devices highlight the Spanish entry
            var deviceLanguage = Locale.getDefault().language.uppercase()
            // The language code is uppercased before comparing, so "ca" becomes "CA" and is mapped
            // to "ES", which then matches a country whose isoCode is "es" or "ES".
            if ("CA" == deviceLanguage) {
                deviceLanguage = "ES"
            }
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .simpleVerticalScrollbar(
                        state = scrollState,
                        width = 4.dp,
                        color = gdpMarineBlue,
                    ),
                state = scrollState
            ) {
                items(countries.size) { index ->
                    val country = countries[index]
                    // With three countries, row 0 gets 12dp on top and 2dp below, row 1 gets 2dp
                    // on both sides and row 2 gets 2dp on top and 12dp below. A single-country
                    // list gets 12dp on both sides.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                top = if (index == 0) 12.dp else 2.dp,
                                bottom = if (index + 1 >= countries.size) 12.dp else 2.dp)
                            .background(gdpIceBlue)
                            .clickable(
                                onClick = {
                                    selectCountry(country)
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Only the first row can be bold, and only when its isoCode matches the
                        // device language, so a matching country further down the list stays
                        // normal weight.
                        val fontWeight = if (index == 0 && deviceLanguage == country.isoCode.uppercase()) FontWeight.Bold else FontWeight.Normal
                        Text(text = country.name, modifier = Modifier.padding(12.dp), color = gdpMarineBlue, fontWeight = fontWeight)
                    }
                }
            }
        }
    }
}

@Composable
fun CountrySelectPreview() {
    // Builds the same Scaffold layout from the toolbar and content lambdas held in
    // CountrySelectActivityLambdas, instead of the activity's refresh handler and saved list.
    Scaffold(topBar = CountrySelectActivityLambdas.toolbar, content = CountrySelectActivityLambdas.sampleContent)
}
