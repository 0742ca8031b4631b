/*
 * Draws the product list for one product line with Jetpack Compose, along with a preview that
 * feeds it sample data. ProductLineProductsContent reads the list, the loading flags and the total
 * count from the model. Under a header it then picks one of three bodies: a loading animation, a
 * paged list, or a tappable no-data message. User actions flow back into the model: card callbacks
 * set the image carousel and out-of-stock fields or call addProduct, scrolling near the end calls
 * nextPage, and tapping the message calls retry. The preview builds a model by parsing embedded
 * JSON with Gson and renders it below a toolbar.
 */
package com.alletia.gdp.activities.products

import android.text.TextUtils
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.model.Product
import com.alletia.scomposecomponents.components.SAutoSizeText
import com.alletia.scomposecomponents.components.simpleVerticalScrollbar

/**
 * Renders the header and the chosen body for the given model. The with(viewModel) receiver lets
 * the body call nextPage, retry and addProduct, and assign openedImageCarousel,
 * isShowingOutOfStock and outOfStockProduct, without qualifying them. The scroll state defaults to
 * one remembered in this composition, so a caller that passes its own keeps the scroll position
 * under its control.
 */
@Composable
fun ProductLineProductsContent(
    viewModel: ProductLineProductsModel,
    scrollState: LazyListState = rememberLazyListState()
) = with(viewModel) {
    // The context is needed both by addProduct and to resolve the no-data string resource.
    val context = LocalContext.current
    // The list, flags and total are read once at the top of each composition. The branches and the
    // paging check below use these local values rather than reading the model again.
    val items = viewModel.products
    val searching = viewModel.searching
    val searchCompleted = viewModel.searchCompleted
    val silentSearching = viewModel.silentSearching
    val currentSearchTotal = viewModel.countTotal

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The product line name is shown at full width above whichever body the flags select.
        SAutoSizeText(
            text = viewModel.productLine,
            modifier = Modifier
                .fillMaxWidth()
                .background(GdpMarineBlue)
                .padding(horizontal = 16.dp, vertical = 6.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        // The order of the checks matters. While a search runs, only the loading animation shows,
        // even if items from earlier are still in the list. Items show only when no search is
        // running. Otherwise the no-data message appears, which covers both an empty result and a
        // list that is simply empty.
        if (searching) {
            GdpLoadingAnimation()
        } else if (items.isNotEmpty()) {
            // weight(1f) makes the list take the Column space left after the header. This leaves
            // room below it for the small progress indicator.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .simpleVerticalScrollbar(scrollState, width = 4.dp, color = GdpMarineBlue),
                state = scrollState
            ) {
                // isFirst and isLast tell each card its position. With 3 items, index 2 gives 2 +
                // 1 >= 3, so only the final card is marked last. requestStock stores the product
                // and raises the out-of-stock flag, while the trailing lambda passes the chosen
                // product and quantity to addProduct.
                itemsIndexed(items) { index, item ->
                    item.DrawCard(
                        isFirst = index == 0,
                        isLast = index + 1 >= items.size,
                        onImageClicked = { openedImageCarousel = item },
                        requestStock = {
                            isShowingOutOfStock.value = true
                            outOfStockProduct = it
                        }
                    ) { product, quantity ->
                        addProduct(context, product, quantity)
                    }
                    // Load the next page once 80% of the loaded items have been shown
                    if(!searching && !searchCompleted && !silentSearching && (index >= items.size * 0.8f) && items.size < currentSearchTotal)
                        // This check runs each time a card at or past the threshold is composed,
                        // not once per scroll, so all three flags must be clear before a page is
                        // requested. With 20 items the threshold is 16.0, so composing index 16
                        // calls nextPage if countTotal is above 20. Once items.size reaches
                        // countTotal, the size test stops further calls.
                        nextPage()
                }
            }

            // A background page load keeps the list on screen and shows only a small spinner
            // beneath it.
            if (silentSearching) {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .padding(8.dp)
                            .size(12.dp),
                        color = GdpMarineBlue, strokeWidth = 1.dp
                    )
                }
            }
        } else {
            // Equal-weight spacers above and below the message center it vertically in the space
            // under the header.
            Spacer(modifier = Modifier.weight(1f))

            // Tapping the no-data message calls the model's retry.
            Text(
                text = context.getString(R.string.search_nodata),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .clickable { retry() },
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Renders the content with two sample products parsed from a JSON string, below a toolbar, on a
 * white surface.
 */
@Composable
@Preview
fun ProductLineProductsPreview() {
    val model = ProductLineProductsModel().apply {
        // Sets the header text that the content displays.
        productLine = "HOS"
        val json =
            "[{\"itemId\":\"101.75\",\"itemName\":\"SERVILLETAS ECOLABEL 1 CAPA 'MINI SERVIS' 23 G/M2 17x17 CM NATURAL TISSUE RECICLADO (9600 UNID.)\",\"description\":\"La línea de servilletas y manteles Feel Green está fabricada a partir de materia prima 100% reciclada e impresa con tinta compostable. Estos materiales son totalmente biodegradables y no generan residuos tóxicos ni contaminantes. Por ello, esta gama de productos es una de nuestras mejores alternativas para cuidar el medio ambiente y conservar los recursos naturales. Estas servilletas recicladas son 100% ecológicas, fabricadas exclusivamente con material reciclado. Fabricada bajo el certificado Ecolabel, que garantiza un alto nivel de protección ambiental a lo largo del ciclo de vida del producto. Con el fin de cuidar el medio ambiente y conservar los recursos naturales, estas servilletas son la mejor forma de respetar nuestro entorno.La gama completa de servilletas ecológicas biodegradables se compone de una gran variedad de tamaños, ya sea para la mesa o para dispensadores e incluso la servilleta comúnmente conocidas como canguro (permite introducir los cubiertos en su interior).\",\"material\":\"TISSUE RECICLADO\",\"colour\":\"NATURAL\",\"size\":\"17x17 CM\",\"grammage\":\"23 G/M2\",\"capacity\":\"\",\"imagesURL\":[\"http://catalog.example/WebSvc/ImgHandler.ashx?itemId=101.75&catalogId=IMG-MAIN&width=400&height=400\",\"http://catalog.example/WebSvc/ImgHandler.ashx?itemId=101.75&catalogId=IMG-01&width=400&height=400\"],\"retailUnitId\":\"CAJA\",\"lowestQty\":1.0,\"multipleQty\":1.0,\"itemPrice\":43.2,\"IsNew\":0,\"AltItemId\":\"\",\"FirstDlvDate\":\"2021-09-02T00:00:00\",\"itemSpecialPrice\":43.2,\"stock\":860,\"quantity\":9600,\"itemSpecs\":{\"applications\":{\"translation\":\"Usos\",\"values\":[{\"id\":\"RecyclableProduct\",\"translated\":\"Reciclable\"},{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"},{\"id\":\"Recycled\",\"translated\":\"Reciclado\"},{\"id\":\"Compostable\",\"translated\":\"Compostable EN 13432\"}]},\"certificates\":{\"translation\":\"Certificados\",\"values\":[{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"},{\"id\":\"CompostableInks\",\"translated\":\"Tintas compostables\"},{\"id\":\"Ecolabel\",\"translated\":\"Ecolabel\"},{\"id\":\"FoodSector\",\"translated\":\"Apto para contacto con alimentos\"},{\"id\":\"ISO9001\",\"translated\":\"ISO 9001\"},{\"id\":\"SanitaryRegistration\",\"translated\":\"Registro Sanitario Empresas Alimentarias\"},{\"id\":\"GoodManufPractices\",\"translated\":\"Buenas prácticas de fabricación\"},{\"id\":\"FSCCode\",\"translated\":\"\",\"value\":\"FSC®\"}]},\"others\":{\"translation\":\"Otros\",\"values\":[{\"id\":\"GPInventColorName\",\"translated\":\"Color\",\"value\":\"NATURAL\"},{\"id\":\"GPGrammageName\",\"translated\":\"Gramaje\",\"value\":\"23 G/M2\"},{\"id\":\"GPInventSizeName\",\"translated\":\"Tamaño\",\"value\":\"17x17 CM\"},{\"id\":\"ClosedMeasures\",\"translated\":\"Tamaño Plegado\",\"value\":\"12x8,5 CM\"},{\"id\":\"GPInventMaterialName\",\"translated\":\"Material\",\"value\":\"TISSUE RECICLADO\"},{\"id\":\"SGAPackageQtyperUnit\",\"translated\":\"Cantidad por paquete\",\"value\":\"200 UNID.\"},{\"id\":\"SGAPackageWeight\",\"translated\":\"Peso paquete (kg)\",\"value\":\"0,15\"},{\"id\":\"SGABoxQtyperUnit\",\"translated\":\"Cantidad por caja\",\"value\":\"9600 UNID.\"},{\"id\":\"SGABoxWeight\",\"translated\":\"Peso caja (kg)\",\"value\":7.08},{\"id\":\"ProductLine\",\"translated\":\"Línea de producto\",\"value\":\"'MINI SERVIS'\"},{\"id\":\"UnitWeight\",\"translated\":\"Peso de una unidad (g)\",\"value\":0.6},{\"id\":\"packsPerBox\",\"translated\":\"Paquetes/caja\",\"value\":48}]}},\"Compatibilities\":[],\"MainCatalog\":\"HOS\",\"MainCatalogPage\":37,\"ProductLine\":\"'MINI SERVIS'\",\"MultiLineDisc\":\"FP 1CAPA DOUBLEPOINT\",\"PackagesPerBox\":48},{\"itemId\":\"101.76\",\"itemName\":\"SERVILLETAS ECOLABEL 1 CAPA 'MASTER SERVIS' 23 G/M2 33x33 CM NATURAL TISSUE RECICLADO (4800 UNID.)\",\"description\":\"La línea de servilletas y manteles Feel Green está fabricada a partir de materia prima 100% reciclada e impresa con tinta compostable. Estos materiales son totalmente biodegradables y no generan residuos tóxicos ni contaminantes. Por ello, esta gama de productos es una de nuestras mejores alternativas para cuidar el medio ambiente y conservar los recursos naturales. Estas servilletas recicladas son 100% ecológicas, fabricadas exclusivamente con material reciclado. Fabricada bajo el certificado Ecolabel, que garantiza un alto nivel de protección ambiental a lo largo del ciclo de vida del producto. Con el fin de cuidar el medio ambiente y conservar los recursos naturales, estas servilletas son la mejor forma de respetar nuestro entorno.La gama completa de servilletas ecológicas biodegradables se compone de una gran variedad de tamaños, ya sea para la mesa o para dispensadores e incluso la servilleta comúnmente conocidas como canguro (permite introducir los cubiertos en su interior).\",\"material\":\"TISSUE RECICLADO\",\"colour\":\"NATURAL\",\"size\":\"33x33 CM\",\"grammage\":\"23 G/M2\",\"capacity\":\"\",\"imagesURL\":[\"http://catalog.example/WebSvc/ImgHandler.ashx?itemId=101.76&catalogId=IMG-MAIN&width=400&height=400\",\"http://catalog.example/WebSvc/ImgHandler.ashx?itemId=101.76&catalogId=IMG-01&width=400&height=400\",\"http://catalog.example/WebSvc/ImgHandler.ashx?itemId=101.76&catalogId=IMG-02&width=400&height=400\"],\"retailUnitId\":\"CAJA\",\"lowestQty\":1.0,\"multipleQty\":1.0,\"itemPrice\":66.72,\"IsNew\":0,\"AltItemId\":\"101.11\",\"FirstDlvDate\":\"2021-09-13T00:00:00\",\"itemSpecialPrice\":66.72,\"stock\":74,\"quantity\":4800,\"itemSpecs\":{\"applications\":{\"translation\":\"Usos\",\"values\":[{\"id\":\"RecyclableProduct\",\"translated\":\"Reciclable\"},{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"},{\"id\":\"Recycled\",\"translated\":\"Reciclado\"},{\"id\":\"Compostable\",\"translated\":\"Compostable EN 13432\"}]},\"certificates\":{\"translation\":\"Certificados\",\"values\":[{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"},{\"id\":\"CompostableInks\",\"translated\":\"Tintas compostables\"},{\"id\":\"Ecolabel\",\"translated\":\"Ecolabel\"},{\"id\":\"FoodSector\",\"translated\":\"Apto para contacto con alimentos\"},{\"id\":\"ISO9001\",\"translated\":\"ISO 9001\"},{\"id\":\"SanitaryRegistration\",\"translated\":\"Registro Sanitario Empresas Alimentarias\"},{\"id\":\"GoodManufPractices\",\"translated\":\"Buenas prácticas de fabricación\"},{\"id\":\"REACHConformity\",\"translated\":\"Reglamento REACH\"},{\"id\":\"FSCCode\",\"translated\":\"\",\"value\":\"FSC®\"}]},\"others\":{\"translation\":\"Otros\",\"values\":[{\"id\":\"GPInventColorName\",\"translated\":\"Color\",\"value\":\"NATURAL\"},{\"id\":\"GPGrammageName\",\"translated\":\"Gramaje\",\"value\":\"23 G/M2\"},{\"id\":\"GPInventSizeName\",\"translated\":\"Tamaño\",\"value\":\"33x33 CM\"},{\"id\":\"ClosedMeasures\",\"translated\":\"Tamaño Plegado\",\"value\":\"16,5x9,5 CM\"},{\"id\":\"GPInventMaterialName\",\"translated\":\"Material\",\"value\":\"TISSUE RECICLADO\"},{\"id\":\"SGAPackageQtyperUnit\",\"translated\":\"Cantidad por paquete\",\"value\":\"100 UNID.\"},{\"id\":\"SGAPackageWeight\",\"translated\":\"Peso paquete (kg)\",\"value\":\"0,27\"},{\"id\":\"SGABoxQtyperUnit\",\"translated\":\"Cantidad por caja\",\"value\":\"4800 UNID.\"},{\"id\":\"SGABoxWeight\",\"translated\":\"Peso caja (kg)\",\"value\":13.16},{\"id\":\"ProductLine\",\"translated\":\"Línea de producto\",\"value\":\"'MASTER SERVIS'\"},{\"id\":\"UnitWeight\",\"translated\":\"Peso de una unidad (g)\",\"value\":2.5},{\"id\":\"packsPerBox\",\"translated\":\"Paquetes/caja\",\"value\":48}]}},\"Compatibilities\":[],\"MainCatalog\":\"HOS\",\"MainCatalogPage\":37,\"ProductLine\":\"'MASTER SERVIS'\",\"MultiLineDisc\":\"FP 1CAPA DOUBLEPOINT\",\"PackagesPerBox\":48}]"
        // TypeToken keeps List<Product> as a full generic type, which Gson needs to build Product
        // elements instead of generic maps. Any parse error is logged and becomes null, and the
        // Elvis fallback turns that into an empty list. A malformed string therefore shows the
        // no-data message instead of breaking the preview.
        products = (if (!TextUtils.isEmpty(json)) {
            try {
                Gson().fromJson<List<Product>>(json, object : TypeToken<List<Product>>() {}.type)
            } catch (e: Exception) {
                Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                null
            }
        } else null) ?: emptyList()
        // countTotal equals the two parsed items, so items.size < countTotal is false and the
        // preview never calls nextPage.
        countTotal = 2
    }
    Surface(modifier = Modifier.background(Color.White)) {
        Column {
            // The toolbar gets the back icon and the shared emptyToolbarActions value.
            GdpToolbar(homeIcon = R.drawable.nav_back, actions = ProductLineProductsActivityLambdas.emptyToolbarActions)
            // No scroll state is passed, so the content uses its own remembered one.
            ProductLineProductsContent(viewModel = model)
        }
    }
}
