package com.alletia.gdp.activities.products

import android.text.TextUtils
import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.gdpGrey
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.composables.GdpSearchBar
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.composables.GdpToolbarCartButton
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Product
import com.alletia.scomposecomponents.components.simpleVerticalScrollbar

@Composable
fun ProductSearchToolbar(viewModel: ProductSearchModel, onHomePressed: () -> Unit) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current

    GdpToolbar(
        titleResource = R.drawable.nav_back,
        titleText = stringResource(R.string.search_title),
        onBackClick = onHomePressed
    ) {
        // The search icon is hidden while scanning is active, leaving only the cart button in the
        // toolbar.
        if (!viewModel.isScanning().value) {
            IconButton(onClick = toolbarBackClick(focusManager, viewModel)) { searchIcon() }
        }

        GdpToolbarCartButton(onClick = cartClick(viewModel))
    }
}

@Composable
fun ProductSearchContent(scrollState: LazyListState, viewModel: ProductSearchModel, searchHistory: List<String>) {
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth()) {
        val doSearch = GdpSearchBar(modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp),
                                    hint = context.getString(R.string.home_placeholder_search),
                                    text = viewModel.query,
                                    searchEnabled = true,
                                    onSearch = {
                                        viewModel.itemsFromQuery = viewModel.query
                                        viewModel.searching = true
                                        viewModel.items = emptyList()
                                        viewModel.currentPage.value = 1
                                        viewModel.searchCompleted = false
                                        Datamanager.searchProducts(viewModel.query, viewModel.currentPage.value, searchResultCallback(viewModel, it, context))
                                    },
                                    onTextChanged = { q ->
                                        viewModel.query = q
                                        if (q.isEmpty()) {
                                            // Clearing the field resets to the idle state:
                                            // searchCompleted is true and itemsFromQuery is empty,
                                            // so the history list is shown instead of the "no
                                            // data" text.
                                            viewModel.itemsFromQuery = ""
                                            viewModel.searching = false
                                            viewModel.items = emptyList()
                                            viewModel.currentPage.value = 1
                                            viewModel.searchCompleted = true
                                        }
                                    })

        // Run the pending initial query once, then clear it
        if (viewModel.initialQuery.isNotEmpty()) {
            viewModel.query = viewModel.initialQuery
            viewModel.initialQuery = ""
            // The query is copied into viewModel.query before clearing initialQuery so doSearch
            // sends it; clearing first stops the next recomposition from searching again.
            doSearch()
        }
        val keyboardController = LocalSoftwareKeyboardController.current

        when {
            // searching is checked first so the loading animation replaces both the history and
            // any old results while a new first page loads.
            viewModel.searching -> {
                GdpLoadingAnimation()
            }
            // With no results, an empty itemsFromQuery means no search has run yet, so search
            // history is listed; otherwise the last search returned nothing.
            viewModel.items.isEmpty() -> {
                if (viewModel.itemsFromQuery.isEmpty()) {
                    LazyColumn(modifier = Modifier
                        .padding(top = 4.dp)
                        .fillMaxWidth()
                        .weight(1f)) {
                        // Each row receives the whole history list rather than the single item;
                        // index and item are not passed on.
                        itemsIndexed(searchHistory) { index, item ->
                            searchHistoryItem(searchHistory, keyboardController, viewModel, doSearch)
                        }
                    }
                }
                else {
                    // The weighted spacers on both sides centre the message vertically in the
                    // space left below the search bar.
                    Spacer(Modifier.weight(1f))
                    // itemsFromQuery is never empty in this branch, so this always resolves to
                    // search_nodata; the initial-hint choice cannot be reached here.
                    Text(text = stringResource(if (viewModel.itemsFromQuery.isEmpty()) R.string.search_initial_hint
                    else R.string.search_nodata),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        color = gdpGrey,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center)
                    Spacer(Modifier.weight(1f))
                }
            }
            else -> {
                LazyColumn(modifier = Modifier
                    .padding(top = 4.dp)
                    .fillMaxWidth()
                    .weight(1f)
                    .simpleVerticalScrollbar(scrollState, 4.dp, gdpMarineBlue),
                    state = scrollState) {
                    // As with history, each row receives the full items list; index and item are
                    // not passed on.
                    itemsIndexed(viewModel.items) { index, item ->
                        searchResultItem(viewModel.items, viewModel, context)
                    }
                }

                // silentSearching shows a small indicator under the results without hiding them,
                // unlike the full-screen loading animation above.
                AnimatedVisibility(visible = viewModel.silentSearching) {
                    silentSearchIndicator()
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun SearchPreview() {
    // A fresh model has no items and an empty itemsFromQuery, so this preview shows the
    // search-history list built from the single sample entry.
    val model = ProductSearchModel()
    val state = rememberLazyListState()
    Surface(color = MaterialTheme.colors.background) {
        Column {
            ProductSearchToolbar(model, previewHomePressed)
            ProductSearchContent(state, model, mutableListOf("vasos"))
        }
    }
}

@Preview(showBackground = true)
@Composable
fun ProductPreview() {
    val json = "{\"itemId\":\"105.35\",\"itemName\":\"MANTELINES OFFSET 'ART NOUVEAU' 70 G/M2 31x43 CM CUATRICROMÍA PAPEL (2000 UNID.)\",\"description\":\"Si usted es de los que quieren dar un toque diferente a su mesa y apuesta por la practicidad, este es su producto. Además de la importante función de proteger, los mantelines le permiten decorar aportando un toque de personalidad y con diseños exclusivos para cada mesa. Al mismo tiempo, este producto de un solo uso le ofrece una mayor comodidad de servicio a un precio y calidad óptimos.\\nEn este caso el material utilizado es el papel offset de 70 g/m2, con calidad fotográfica. Van provistos de un gofrado en continuo que realza la buena presentación del producto y se sirven con una cómoda bandeja de micro canal. Puede escoger entre más de treinta diseños diferentes, divertidos y elegantes.\",\"material\":\"PAPEL\",\"colour\":\"CUATRICROMÍA\",\"size\":\"31x43 CM\",\"grammage\":\"70 G/M2\",\"capacity\":\"\",\"imagesURL\":[\"http://images.example/AppGdpWebSvc/ImgHandler.ashx?itemId=105.35&categoryId=IMG-MAIN&width=400&height=400\"],\"retailUnitId\":\"CAJA\",\"lowestQty\":1.0,\"multipleQty\":1.0,\"itemPrice\":98.0,\"IsNew\":0,\"AltItemId\":\"\",\"FirstDlvDate\":\"1900-01-01T00:00:00\",\"itemSpecialPrice\":98.0,\"stock\":0,\"quantity\":2000,\"itemSpecs\":{\"applications\":{\"translation\":\"Usos\",\"values\":[{\"id\":\"RecyclableProduct\",\"translated\":\"Reciclable\"},{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"}]},\"certificates\":{\"translation\":\"Certificados\",\"values\":[{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"},{\"id\":\"FoodSector\",\"translated\":\"Apto para contacto con alimentos\"},{\"id\":\"ISO9001\",\"translated\":\"ISO 9001\"},{\"id\":\"SanitaryRegistration\",\"translated\":\"Registro Sanitario Empresas Alimentarias\"},{\"id\":\"GoodManufPractices\",\"translated\":\"Buenas prácticas de fabricación\"},{\"id\":\"REACHConformity\",\"translated\":\"Reglamento REACH\"},{\"id\":\"PEFCCode\",\"translated\":\"Código PEFC\",\"value\":\"\"}]},\"others\":{\"translation\":\"Otros\",\"values\":[{\"id\":\"GPInventColorName\",\"translated\":\"Color\",\"value\":\"CUATRICROMÍA\"},{\"id\":\"GPGrammageName\",\"translated\":\"Gramaje\",\"value\":\"70 G/M2\"},{\"id\":\"GPInventSizeName\",\"translated\":\"Tamaño\",\"value\":\"31x43 CM\"},{\"id\":\"GPInventMaterialName\",\"translated\":\"Material\",\"value\":\"PAPEL\"},{\"id\":\"SGAPackageQtyperUnit\",\"translated\":\"Cantidad por paquete\",\"value\":\"500 UNID.\"},{\"id\":\"SGAPackageWeight\",\"translated\":\"Peso paquete (kg)\",\"value\":\"5,20\"},{\"id\":\"SGABoxQtyperUnit\",\"translated\":\"Cantidad por caja\",\"value\":\"2000 UNID.\"},{\"id\":\"SGABoxWeight\",\"translated\":\"Peso caja (kg)\",\"value\":20.8},{\"id\":\"ProductLine\",\"translated\":\"Línea de producto\",\"value\":\"'ART NOUVEAU'\"},{\"id\":\"UnitWeight\",\"translated\":\"Peso de una unidad (g)\",\"value\":9.4},{\"id\":\"packsPerBox\",\"translated\":\"Paquetes/caja\",\"value\":4}]}},\"Compatibilities\":[],\"MainCatalog\":\"HOS\",\"MainCatalogPage\":30,\"ProductLine\":\"'ART NOUVEAU'\",\"MultiLineDisc\":\"FP\",\"PackagesPerBox\":4}"

    var prod: Product? = null
    if (!TextUtils.isEmpty(json)) {
        try {
            // A parse failure is logged and leaves prod null, so the preview draws nothing instead
            // of crashing.
            prod = Gson().fromJson(json, object : TypeToken<Product>() {}.type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
        }
    }

    // Only the first two flags and the lambdas vary the card; nulls and no-op handlers keep the
    // preview free of navigation or cart actions.
    prod?.DrawCard(false, false, null, null, null, false, { }, { }) { _, _ -> }
}
