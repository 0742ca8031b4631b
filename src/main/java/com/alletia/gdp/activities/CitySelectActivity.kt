/*
 * Looks up the cities for a country region id and zip code taken from the launching intent, and
 * returns the chosen city to the caller as JSON under "city" with RESULT_OK. onCreate builds
 * Compose content that holds a swipe-refresh state, a saveable city list and a local doRefresh
 * that calls Datamanager.getCityFromZipcode. A single match finishes the activity at once, several
 * matches fill the list, and a failure shows an alert dialog. CitySelectScreen wraps
 * CitySelectContent in a scaffold with a back toolbar and finishes with whichever city is tapped.
 */
package com.alletia.gdp.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.datamanager.responses.City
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
import androidx.compose.material.TopAppBar
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.alletia.gdp.activities.ui.theme.gdpIceBlue
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.scomposecomponents.components.simpleVerticalScrollbar

class CitySelectActivity : ComponentActivity() {

    /**
     * Read from the intent on every access; a missing extra becomes an empty string, which is
     * passed to the lookup unchanged.
     */
    val countryRegionId: String get() = intent.getStringExtra("countryRegionId") ?: ""
    val zipCode: String get() = intent.getStringExtra("zipcode") ?: ""

    /**
     * A plain field rather than Compose state, so setting it does not trigger recomposition. It is
     * not saved in the bundle, so a recreated activity starts a new fetch.
     */
    private var initialLoadDone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // Not saveable, so it always starts as not refreshing, including after recreation.
            val swipeState = rememberSwipeRefreshState(false)
            // Kept across recreation by rememberSaveable and starts empty, so before the first
            // fetch the empty-state message is held back only by isRefreshing.
            var cities by rememberSaveable { mutableStateOf<List<City>>(emptyList()) }

            fun doRefresh() {
                // Set before the request so that CitySelectContent shows the spinner and the list
                // branch instead of the empty-city message while loading.
                swipeState.isRefreshing = true
                Datamanager.getCityFromZipcode(countryRegionId, zipCode) { success, errorMessage, cityList ->
                    swipeState.isRefreshing = false
                    if (success) {
                        // A single match is returned right away
                        if (cityList.size == 1) {
                            // Uses the same "city" key and putJson format as the tap path in
                            // CitySelectScreen, so the caller reads one format whichever path
                            // finished.
                            val returnIntent = Intent()
                            returnIntent.putJson("city", cityList.first())
                            setResult(Activity.RESULT_OK, returnIntent)
                            finish()
                        } else {
                            // Zero matches also land here: with an empty list and isRefreshing now
                            // false, CitySelectContent shows the empty-city message. Two matches
                            // produce a list of two tappable rows.
                            cities = cityList
                        }
                    } else {
                        // On failure the list is not touched, so rows from an earlier successful
                        // fetch stay visible.
                        GdpAlertDialog(errorMessage).show(this@CitySelectActivity)
                    }
                }
            }

            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    CitySelectScreen(swipeState, cities) { doRefresh() }
                }
            }

            // This block runs on every recomposition, so the flag limits the automatic fetch to
            // the first composition.
            if (!initialLoadDone) {
                initialLoadDone = true
                doRefresh()
            }
        }
    }

    @Composable
    fun CitySelectScreen(
        refreshState: SwipeRefreshState,
        cities: List<City>,
        doRefresh: () -> Unit
    ) {
        Scaffold(
            topBar = {
                GdpActivityToolbar(
                    R.drawable.nav_back
                )
            }
        ) { paddingValues ->
            CitySelectContent(
                refreshState,
                cities,
                doRefresh,
                { city ->
                    val returnIntent = Intent()
                    // Serializes the tapped city into the result and closes the screen; no further
                    // confirmation is asked.
                    returnIntent.putJson("city", city)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            )
        }
    }
}

@Composable
fun CitySelectContent(
    refreshState: SwipeRefreshState,
    cities: List<City>,
    doRefresh: () -> Unit = {},
    selectCity: (City) -> Unit = {}
) {
    // Shared by the LazyColumn and the scrollbar modifier, so the bar follows the list's scroll
    // position.
    val state = rememberLazyListState()
    // A pull gesture calls doRefresh, which sets and clears isRefreshing itself.
    SwipeRefresh(
        state = refreshState,
        onRefresh = doRefresh,
        modifier = Modifier.fillMaxSize(),
        indicator = { swipeState, trigger ->
            SwipeRefreshIndicator(
                state = swipeState,
                refreshTriggerDistance = trigger,
                contentColor = gdpMarineBlue
            )
        }
    ) {
        when {
            // The message appears only when nothing is loading; an empty list during a fetch falls
            // through to the list branch and shows no rows.
            cities.isEmpty() && !refreshState.isRefreshing -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.countryList_msg_emptyCity),
                        textAlign = TextAlign.Center
                    )
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .simpleVerticalScrollbar(state = state, width = 4.dp, color = gdpMarineBlue),
                    state = state
                ) {
                    // The spacing is derived from the index. With three cities, row 0 gets 12dp
                    // top and 2dp bottom, row 1 gets 2dp on both sides, and row 2 gets 12dp bottom
                    // because 2 + 1 >= 3. A single city gets 12dp on both sides.
                    items(cities.size) { index ->
                        cities[index].let { city ->
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        start = 0.dp,
                                        top = if (index == 0) 12.dp else 2.dp,
                                        end = 0.dp,
                                        bottom = if (index + 1 >= cities.size) 12.dp else 2.dp
                                    )
                                    .background(color = gdpIceBlue)
                                    .clickable { selectCity(city) },
                                contentAlignment = Alignment.Center
                            ) {
                                // Shows only the city field of each City.
                                Text(
                                    text = city.city,
                                    modifier = Modifier.padding(12.dp),
                                    color = gdpMarineBlue
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun CitySelectPreview() {
    // Uses an empty list that is not refreshing, so the preview renders the empty-city message.
    Scaffold(
        topBar = { TopAppBar(title = {}) }
    ) {
        CitySelectContent(
            refreshState = rememberSwipeRefreshState(isRefreshing = false),
            cities = emptyList()
        )
    }
}
