/*
 * Shows one catalog page's products as a scrolling list that loads further pages as the user nears
 * its end, with overlays for a just-added product and for out-of-stock requests. The activity
 * reads the catalog and page from its launching intent into a view model, triggers the first load
 * once, and hosts the screen. The list composable reads the model's flags and products on each
 * composition and asks the model for the next page. The model is the shared state: list callbacks
 * set its flags and product fields, the overlays read them, and the back button and dialogs reset
 * them.
 */
package com.alletia.gdp.activities.products

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.composables.GdpToolbarCartButton
import com.alletia.gdp.composables.ProductAddedScreen
import com.alletia.gdp.composables.ProductOutOfStockScreen
import com.alletia.skotlinextensions.alertDialog
import android.text.TextUtils
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.model.Product
import com.alletia.scomposecomponents.components.SAutoSizeText
import com.alletia.scomposecomponents.components.simpleVerticalScrollbar

/**
 * Hosts the screen and checks the overlay flags on back presses before leaving the activity.
 */
class CatalogProductsActivity : ComponentActivity() {
    /**
     * Obtained through viewModels(), so the same model instance comes back after a configuration
     * change and keeps its loaded products and counters.
     */
    private val viewModel: CatalogProductsModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras become an empty catalog and page 0; both feed the header text and,
        // through the model, the page requests.
        viewModel.catalog = intent.getStringExtra("catalog").orEmpty()
        viewModel.catalogPage = intent.getIntExtra("catalogPage", 0)

        // A countTotal of -1 is the "nothing loaded yet" check; once the model holds any other
        // value, a recreated activity skips this, so a rotation does not request the first page
        // again.
        if (viewModel.countTotal == -1) {
            viewModel.nextPage()
        }

        setContent {
            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    CatalogProductsScreen()
                }
            }

            // This check sits inside the composition, so it runs whenever the content recomposes;
            // clearing error in the dialog action keeps the same message from being shown again on
            // the next pass.
            if (viewModel.error.isNotEmpty()) {
                viewModel.error.alertDialog(this,
                    cancelable = false,
                    action = {
                        viewModel.error = ""
                    })
            }
        }
    }

    /**
     * Back closes one overlay per press: the out-of-stock view first, then the added-product view,
     * and only when neither is showing does the default handling finish the activity.
     */
    override fun onBackPressed() {
        when {
            viewModel.isShowingOutOfStock.value -> {
                viewModel.isShowingOutOfStock.value = false
            }
            viewModel.isAdded.value -> {
                viewModel.isAdded.value = false
            }
            else -> super.onBackPressed()
        }
    }

    /**
     * A member of the activity so its toolbar can start the search activity from this activity;
     * the list state is created here and handed down so the list and its scrollbar share one
     * scroll position.
     */
    @Composable
    fun CatalogProductsScreen() {
        val state = rememberLazyListState()
        Scaffold(
            topBar = {
                GdpActivityToolbar(
                    R.drawable.nav_back,
                    useLogo = true,
                    actions = {
                        IconButton(
                            onClick = {
                                startActivity(Intent(this@CatalogProductsActivity, ProductSearchActivity::class.java))
                            },
                            content = {
                                Icon(
                                    Icons.Filled.Search,
                                    contentDescription = stringResource(R.string.search),
                                    tint = MaterialTheme.colors.onBackground
                                )
                            })
                        GdpToolbarCartButton {
                            // Clears the model's current product when the cart button is used, the
                            // same reset the added-product overlay performs on dismissal.
                            viewModel.product = null
                        }
                    })
            },
            content = {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // The Box draws the list first and the two overlays after it, so they sit on
                    // top of the list, anchored to the bottom edge by BottomCenter.
                    CatalogProductsContent(viewModel, state)
                    // Driven by the model's isAdding and isAdded flags and its product field; its
                    // dismiss callback sets product back to null.
                    ProductAddedScreen(
                        viewModel.isAdding,
                        viewModel.isAdded,
                        viewModel.product
                    ) {
                        viewModel.product = null
                    }
                    // Shows the product stored by the list's requestStock callback while
                    // isShowingOutOfStock is true; a message passed back is put into error, which
                    // raises the alert dialog set up in onCreate.
                    ProductOutOfStockScreen(
                        viewModel.isShowingOutOfStock,
                        viewModel.outOfStockProduct
                    ) {
                        viewModel.error = it
                    }
                }
            }
        )
    }
}

/**
 * Chooses between a loading animation, an empty-state message and the product list from the
 * model's fields, and asks the model for further pages as items scroll in. The scroll state
 * defaults to a fresh one so the preview can call this without the activity.
 */
@Composable
fun CatalogProductsContent(
    viewModel: CatalogProductsModel,
    scrollState: LazyListState = rememberLazyListState()
) {

    val context = LocalContext.current
    // These values are read once at the start of each composition; the paging check inside the
    // item lambda compares against these captured values.
    val products = viewModel.products
    val searching = viewModel.searching
    val silentSearching = viewModel.silentSearching
    val searchCompleted = viewModel.searchCompleted
    // Compared with products.size to decide whether more pages remain; a value of -1 before the
    // first load makes products.size < countTotal false for any list.
    val countTotal = viewModel.countTotal

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start)
    {
        // Header naming the catalog and page, formatted from a string resource with the two values
        // as arguments.
        SAutoSizeText(
            text = stringResource(R.string.prodcutsList_lbl_catalogPage, viewModel.catalog,
                viewModel.catalogPage),
            modifier = Modifier
                .fillMaxWidth()
                .background(gdpMarineBlue)
                .padding(horizontal = 16.dp, vertical = 6.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )

        // searching takes precedence, so a load in progress replaces the list with the animation
        // even when products is not empty.
        if(searching) {
            GdpLoadingAnimation()
        }
        else if (products.isEmpty()) {
            // The equal-weight spacers above and below split the free height, centring the message
            // vertically.
            Spacer(Modifier.weight(1f))
            // Tapping the message calls retry on the model.
            Text(text = context.getString(R.string.search_nodata),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .clickable { viewModel.retry() },
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center)
            Spacer(Modifier.weight(1f))
        }
        else {
            // weight(1f) gives the list the height left after the header and the optional spinner
            // below it, so the spinner stays visible under the list.
            LazyColumn(
                state = scrollState,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .simpleVerticalScrollbar(scrollState,
                        width = 4.dp,
                        color = gdpMarineBlue)) {
                // isFirst and isLast let each card style its ends; with 5 products, index 0 is
                // first and index 4 is last because 4 + 1 >= 5.
                itemsIndexed(
                    items = products)
                { index, product ->
                    product.DrawCard(
                        isFirst = index == 0,
                        isLast = index + 1 >= products.size,
                        requestStock = {
                            viewModel.isShowingOutOfStock.value = true
                            viewModel.outOfStockProduct = it
                        },
                        onProductLineClicked = {
                            ProductLineProductsActivity.openProductLine(
                                context, it)
                        },
                        onAdd = { p, c ->
                            viewModel.addProduct(context, p, c)
                        },
                    )

                    // We need to load a new page when the current one is scrolled
                    // by a certain amount
                    if(!searching &&
                        !searchCompleted &&
                        !silentSearching &&
                        index >= products.size * 0.8f &&
                        products.size < countTotal) {
                        // Each item checks paging as it is composed. With 20 loaded products the
                        // threshold is 16.0, so composing index 16 or later asks for the next
                        // page, provided no load of either kind is running, the search is not
                        // marked completed, and 20 is below countTotal, say 50.
                        viewModel.nextPage()
                    }
                }
            }

            // A silent load keeps the list on screen and adds only this small spinner under it,
            // unlike searching, which replaces the list.
            if(silentSearching) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center)
                {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .padding(8.dp)
                            .size(12.dp),
                        color = gdpMarineBlue,
                        strokeWidth = 1.dp)
                }
            }
        }
    }
}

/**
 * Preview with a hand-filled model; it uses GdpToolbar instead of the activity's scaffold because
 * CatalogProductsScreen needs an activity instance.
 */
@Preview
@Composable
fun CatalogProductsPreview() {
    // Constructed directly instead of through viewModels, since no activity exists in a preview.
    val viewModel = CatalogProductsModel().apply {
        catalog = "HOS"
        catalogPage = 37
        // A two-product sample in the JSON shape that Gson maps onto Product.
        val json =
            "[{\"itemId\":\"101.75\",\"itemName\":\"SERVILLETAS ECOLABEL 1 CAPA 'MINI SERVIS' 23 G/M2 17x17 CM NATURAL TISSUE RECICLADO (9600 UNID.)\",\"description\":\"La línea de servilletas y manteles Feel Green está fabricada a partir de materia prima 100% reciclada e impresa con tinta compostable. Estos materiales son totalmente biodegradables y no generan residuos tóxicos ni contaminantes. Por ello, esta gama de productos es una de nuestras mejores alternativas para cuidar el medio ambiente y conservar los recursos naturales. Estas servilletas recicladas son 100% ecológicas, fabricadas exclusivamente con material reciclado. Fabricada bajo el certificado Ecolabel, que garantiza un alto nivel de protección ambiental a lo largo del ciclo de vida del producto. Con el fin de cuidar el medio ambiente y conservar los recursos naturales, estas servilletas son la mejor forma de respetar nuestro entorno.La gama completa de servilletas ecológicas biodegradables se compone de una gran variedad de tamaños, ya sea para la mesa o para dispensadores e incluso la servilleta comúnmente conocidas como canguro (permite introducir los cubiertos en su interior).\",\"material\":\"TISSUE RECICLADO\",\"colour\":\"NATURAL\",\"size\":\"17x17 CM\",\"grammage\":\"23 G/M2\",\"capacity\":\"\",\"imagesURL\":[\"http://images.example/WebSvc/ImgHandler.ashx?itemId=101.75&catalogId=IMG-MAIN&width=400&height=400\",\"http://images.example/WebSvc/ImgHandler.ashx?itemId=101.75&catalogId=IMG-01&width=400&height=400\"],\"retailUnitId\":\"CAJA\",\"lowestQty\":1.0,\"multipleQty\":1.0,\"itemPrice\":43.2,\"IsNew\":0,\"AltItemId\":\"\",\"FirstDlvDate\":\"2021-09-02T00:00:00\",\"itemSpecialPrice\":43.2,\"stock\":860,\"quantity\":9600,\"itemSpecs\":{\"applications\":{\"translation\":\"Usos\",\"values\":[{\"id\":\"RecyclableProduct\",\"translated\":\"Reciclable\"},{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"},{\"id\":\"Recycled\",\"translated\":\"Reciclado\"},{\"id\":\"Compostable\",\"translated\":\"Compostable EN 13432\"}]},\"certificates\":{\"translation\":\"Certificados\",\"values\":[{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"},{\"id\":\"CompostableInks\",\"translated\":\"Tintas compostables\"},{\"id\":\"Ecolabel\",\"translated\":\"Ecolabel\"},{\"id\":\"FoodSector\",\"translated\":\"Apto para contacto con alimentos\"},{\"id\":\"ISO9001\",\"translated\":\"ISO 9001\"},{\"id\":\"SanitaryRegistration\",\"translated\":\"Registro Sanitario Empresas Alimentarias\"},{\"id\":\"GoodManufPractices\",\"translated\":\"Buenas prácticas de fabricación\"},{\"id\":\"FSCCode\",\"translated\":\"\",\"value\":\"FSC®\"}]},\"others\":{\"translation\":\"Otros\",\"values\":[{\"id\":\"GPInventColorName\",\"translated\":\"Color\",\"value\":\"NATURAL\"},{\"id\":\"GPGrammageName\",\"translated\":\"Gramaje\",\"value\":\"23 G/M2\"},{\"id\":\"GPInventSizeName\",\"translated\":\"Tamaño\",\"value\":\"17x17 CM\"},{\"id\":\"ClosedMeasures\",\"translated\":\"Tamaño Plegado\",\"value\":\"12x8,5 CM\"},{\"id\":\"GPInventMaterialName\",\"translated\":\"Material\",\"value\":\"TISSUE RECICLADO\"},{\"id\":\"SGAPackageQtyperUnit\",\"translated\":\"Cantidad por paquete\",\"value\":\"200 UNID.\"},{\"id\":\"SGAPackageWeight\",\"translated\":\"Peso paquete (kg)\",\"value\":\"0,15\"},{\"id\":\"SGABoxQtyperUnit\",\"translated\":\"Cantidad por caja\",\"value\":\"9600 UNID.\"},{\"id\":\"SGABoxWeight\",\"translated\":\"Peso caja (kg)\",\"value\":7.08},{\"id\":\"ProductLine\",\"translated\":\"Línea de producto\",\"value\":\"'MINI SERVIS'\"},{\"id\":\"UnitWeight\",\"translated\":\"Peso de una unidad (g)\",\"value\":0.6},{\"id\":\"packsPerBox\",\"translated\":\"Paquetes/caja\",\"value\":48}]}},\"Compatibilities\":[],\"MainCatalog\":\"HOS\",\"MainCatalogPage\":37,\"ProductLine\":\"'MINI SERVIS'\",\"MultiLineDisc\":\"FP 1CAPA DOUBLEPOINT\",\"PackagesPerBox\":48},{\"itemId\":\"101.76\",\"itemName\":\"SERVILLETAS ECOLABEL 1 CAPA 'MASTER SERVIS' 23 G/M2 33x33 CM NATURAL TISSUE RECICLADO (4800 UNID.)\",\"description\":\"La línea de servilletas y manteles Feel Green está fabricada a partir de materia prima 100% reciclada e impresa con tinta compostable. Estos materiales son totalmente biodegradables y no generan residuos tóxicos ni contaminantes. Por ello, esta gama de productos es una de nuestras mejores alternativas para cuidar el medio ambiente y conservar los recursos naturales. Estas servilletas recicladas son 100% ecológicas, fabricadas exclusivamente con material reciclado. Fabricada bajo el certificado Ecolabel, que garantiza un alto nivel de protección ambiental a lo largo del ciclo de vida del producto. Con el fin de cuidar el medio ambiente y conservar los recursos naturales, estas servilletas son la mejor forma de respetar nuestro entorno.La gama completa de servilletas ecológicas biodegradables se compone de una gran variedad de tamaños, ya sea para la mesa o para dispensadores e incluso la servilleta comúnmente conocidas como canguro (permite introducir los cubiertos en su interior).\",\"material\":\"TISSUE RECICLADO\",\"colour\":\"NATURAL\",\"size\":\"33x33 CM\",\"grammage\":\"23 G/M2\",\"capacity\":\"\",\"imagesURL\":[\"http://images.example/WebSvc/ImgHandler.ashx?itemId=101.76&catalogId=IMG-MAIN&width=400&height=400\",\"http://images.example/WebSvc/ImgHandler.ashx?itemId=101.76&catalogId=IMG-01&width=400&height=400\",\"http://images.example/WebSvc/ImgHandler.ashx?itemId=101.76&catalogId=IMG-02&width=400&height=400\"],\"retailUnitId\":\"CAJA\",\"lowestQty\":1.0,\"multipleQty\":1.0,\"itemPrice\":66.72,\"IsNew\":0,\"AltItemId\":\"101.11\",\"FirstDlvDate\":\"2021-09-13T00:00:00\",\"itemSpecialPrice\":66.72,\"stock\":74,\"quantity\":4800,\"itemSpecs\":{\"applications\":{\"translation\":\"Usos\",\"values\":[{\"id\":\"RecyclableProduct\",\"translated\":\"Reciclable\"},{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"},{\"id\":\"Recycled\",\"translated\":\"Reciclado\"},{\"id\":\"Compostable\",\"translated\":\"Compostable EN 13432\"}]},\"certificates\":{\"translation\":\"Certificados\",\"values\":[{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"},{\"id\":\"CompostableInks\",\"translated\":\"Tintas compostables\"},{\"id\":\"Ecolabel\",\"translated\":\"Ecolabel\"},{\"id\":\"FoodSector\",\"translated\":\"Apto para contacto con alimentos\"},{\"id\":\"ISO9001\",\"translated\":\"ISO 9001\"},{\"id\":\"SanitaryRegistration\",\"translated\":\"Registro Sanitario Empresas Alimentarias\"},{\"id\":\"GoodManufPractices\",\"translated\":\"Buenas prácticas de fabricación\"},{\"id\":\"REACHConformity\",\"translated\":\"Reglamento REACH\"},{\"id\":\"FSCCode\",\"translated\":\"\",\"value\":\"FSC®\"}]},\"others\":{\"translation\":\"Otros\",\"values\":[{\"id\":\"GPInventColorName\",\"translated\":\"Color\",\"value\":\"NATURAL\"},{\"id\":\"GPGrammageName\",\"translated\":\"Gramaje\",\"value\":\"23 G/M2\"},{\"id\":\"GPInventSizeName\",\"translated\":\"Tamaño\",\"value\":\"33x33 CM\"},{\"id\":\"ClosedMeasures\",\"translated\":\"Tamaño Plegado\",\"value\":\"16,5x9,5 CM\"},{\"id\":\"GPInventMaterialName\",\"translated\":\"Material\",\"value\":\"TISSUE RECICLADO\"},{\"id\":\"SGAPackageQtyperUnit\",\"translated\":\"Cantidad por paquete\",\"value\":\"100 UNID.\"},{\"id\":\"SGAPackageWeight\",\"translated\":\"Peso paquete (kg)\",\"value\":\"0,27\"},{\"id\":\"SGABoxQtyperUnit\",\"translated\":\"Cantidad por caja\",\"value\":\"4800 UNID.\"},{\"id\":\"SGABoxWeight\",\"translated\":\"Peso caja (kg)\",\"value\":13.16},{\"id\":\"ProductLine\",\"translated\":\"Línea de producto\",\"value\":\"'MASTER SERVIS'\"},{\"id\":\"UnitWeight\",\"translated\":\"Peso de una unidad (g)\",\"value\":2.5},{\"id\":\"packsPerBox\",\"translated\":\"Paquetes/caja\",\"value\":48}]}},\"Compatibilities\":[],\"MainCatalog\":\"HOS\",\"MainCatalogPage\":37,\"ProductLine\":\"'MASTER SERVIS'\",\"MultiLineDisc\":\"FP 1CAPA DOUBLEPOINT\",\"PackagesPerBox\":48}]"
        // An empty string or a parse failure both end in an empty product list, so the preview
        // then renders the empty-state message instead of failing.
        products = (if (TextUtils.isEmpty(json)) null
        else try {
            // The anonymous TypeToken subclass keeps the List<Product> element type at runtime,
            // which Gson needs to build Product objects rather than generic maps.
            Gson().fromJson<List<Product>>(json, object : TypeToken<List<Product>>() {}.type)
        } catch (e: Exception) {
            // The exception is logged with its stack trace before the fallback to null.
            Log.e("ObjectExtensions", "Error: " + e.localizedMessage, e)
            null
        }) ?: emptyList()
        // Set to the sample's size of two, so products.size < countTotal is false and the preview
        // never asks for another page.
        countTotal = 2
    }

    Surface(modifier = Modifier.background(Color.White)) {
        Column {
            GdpToolbar(R.drawable.nav_back, actions = CatalogProductsActivityLambdas.toolbarActions)
            // Called with the default scroll state, as no screen-level state exists here.
            CatalogProductsContent(viewModel)
        }
    }
}
