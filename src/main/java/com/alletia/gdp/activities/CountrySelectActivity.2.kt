package com.alletia.gdp.activities

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.gdpIceBlue
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.model.Country
import com.alletia.scomposecomponents.components.simpleVerticalScrollbar

import java.util.Locale

/**
 * Stateless list screen; refreshing and selection are handled by the caller through onRefresh and
 * selectCountry, both no-ops by default.
 */
@Composable
fun CountrySelectContent(
    refreshState: SwipeRefreshState,
    countries: List<Country>,
    onRefresh: () -> Unit = {},
    selectCountry: (Country) -> Unit = {},
) {
    // The same list state drives both the LazyColumn and the scrollbar, keeping the scrollbar
    // position in step with the list.
    val scrollState = rememberLazyListState()
    SwipeRefresh(
        state = refreshState,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize(),
        indicator = { state, trigger ->
            SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
        },
    ) {
        // The empty message is shown only once no refresh is running, so an empty list during
        // loading shows just the refresh indicator rather than a misleading "empty" text.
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
            // Without this remap a Catalan device would look for a country with code "CA" and bold
            // nothing, so the Spanish entry is used instead.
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
                    // The first and last rows get 12dp outer padding and the rest 2dp, so a
                    // single-item list gets 12dp on both sides.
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
                        // Bold is applied only when the matching country is the first row; a match
                        // lower in the list stays normal weight. The ISO code is uppercased so a
                        // lowercase code still matches the uppercased device language.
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
    Scaffold(topBar = {}) {

    }
}
