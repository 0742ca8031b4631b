/*
 * Shows the products of one category as a paged list, with optional header lines for a parent
 * category and a subcategory. onCreate decodes the three categories from JSON intent extras into
 * CategoryProductsModel, asks for the first page and then sets the Compose content. All later
 * state lives in that shared model, and the composables read and write it directly: products,
 * search flags, error text, overlay flags and the closing flag. CategoryProductsContent requests
 * further pages as items near the end are composed. The activity layers an image carousel, an
 * add-to-cart screen and an out-of-stock screen above the list, and back presses dismiss the last
 * two before leaving.
 */
package com.alletia.gdp.activities.products

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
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
import androidx.compose.ui.graphics.Color
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.composables.GdpToolbarCartButton
import com.alletia.gdp.composables.ProductAddedScreen
import com.alletia.gdp.composables.ProductOutOfStockScreen
import com.alletia.gdp.model.Category
import com.alletia.skotlinextensions.alertDialog
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.model.Product
import com.alletia.scomposecomponents.components.FontSizeRange
import com.alletia.scomposecomponents.components.SAutoSizeText
import com.alletia.scomposecomponents.components.SUrlImage
import com.alletia.scomposecomponents.components.simpleVerticalScrollbar

/**
 * Holds no UI state of its own; everything the screen shows is read from the view model, so
 * composables and callbacks share one source.
 */
class CategoryProductsActivity : ComponentActivity() {

    /**
     * The viewModels() delegate scopes this instance to the activity, so a recreated activity gets
     * the same model with its loaded pages; the first-page guard in onCreate depends on that.
     */
    val viewModel: CategoryProductsModel by viewModels()

    /**
     * The three categories are set before the first page is requested and before any content
     * exists, so the model already holds them when nextPage() runs and when the UI first composes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Intent extras to view model
        viewModel.category = (intent.extras?.getString("category", null) ?: "").let { jsonString ->
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    // The TypeToken only carries the target type to Gson; for a plain class it
                    // gives the same result as passing Category directly.
                    val listType = object : TypeToken<Category>() {}.type
                    Gson().fromJson<Category>(jsonString, listType)
                } catch (e: Exception) {
                    // Malformed JSON throws inside Gson; the exception is logged and turned into
                    // null, so a bad extra never stops the activity from starting.
                    Log.e(intent.javaClass.simpleName, "Error: ${e.localizedMessage}", e)
                    null
                }
            } else {
                null
            }
        }
        // Same decode-or-null steps as for category; a null parentCategory only hides the tappable
        // header row with the parent's image and name.
        viewModel.parentCategory = (intent.extras?.getString("parentCategory", null) ?: "").let { jsonString ->
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    val listType = object : TypeToken<Category>() {}.type
                    Gson().fromJson<Category>(jsonString, listType)
                } catch (e: Exception) {
                    Log.e(intent.javaClass.simpleName, "Error: ${e.localizedMessage}", e)
                    null
                }
            } else {
                null
            }
        }
        // Decoded the same way again; when null, the small centred subcategory line above the
        // title bar is left out.
        viewModel.parentSubcategory = (intent.extras?.getString("parentSubcategory", null) ?: "").let { jsonString ->
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    val listType = object : TypeToken<Category>() {}.type
                    Gson().fromJson<Category>(jsonString, listType)
                } catch (e: Exception) {
                    Log.e(intent.javaClass.simpleName, "Error: ${e.localizedMessage}", e)
                    null
                }
            } else {
                null

            }
        }

        //request first page while the total count is unknown
        if (viewModel.countTotal == -1) {
            // If countTotal already holds anything other than -1, as it may on a recreated
            // activity sharing the model, no page is requested here and the pages already loaded
            // are kept.
            viewModel.nextPage()
        }

        //Set content
        setContent {

            // Reading isClosing.value inside this block subscribes the content to it, so flipping
            // the flag recomposes here and reaches the finish() check below.
            val isClosing = viewModel.isClosing
            GarciaDePouTheme() {

                Surface(color = MaterialTheme.colors.background) {

                    Box(modifier = Modifier.fillMaxSize()) {

                        CategoryProductsScreen()

                        // Declared after CategoryProductsScreen in the same Box, so the black
                        // full-screen carousel is drawn over the toolbar and the list while a
                        // product is assigned to openedImageCarousel.
                        AnimatedVisibility(
                            visible = viewModel.openedImageCarousel != null,
                            enter = fadeIn(),
                            exit = fadeOut()
                        ) {
                            Box(Modifier.fillMaxSize().background(Color.Black)) {
                                // The pager's close callback clears openedImageCarousel, which
                                // turns visible to false and starts the fade-out.
                                viewModel.openedImageCarousel?.DrawImagePager {
                                    viewModel.openedImageCarousel = null
                                }
                            }
                        }
                    }
                }
            }

            // A non-empty error string raises an alert; the action resets it to "", so later
            // recompositions of this block no longer call alertDialog for the same message.
            if (viewModel.error.length > 0) {
                viewModel.error.alertDialog(this, action = {
                    viewModel.error = ""
                })
            }

            // Anything that sets isClosing to true, such as a tap on the parent category row, ends
            // this activity on the next recomposition.
            if (isClosing.value) {
                this@CategoryProductsActivity.finish()
            }
        }
    }

    /**
     * Scaffold with a toolbar holding search and cart buttons; its body stacks the list and, above
     * it at the bottom centre, the added-to-cart and out-of-stock screens.
     */
    @Composable
    fun CategoryProductsScreen() {

        // Created at this level and handed down, so the list and its scrollbar share one state
        // object and the scroll position is kept by this composable.
        val lazyListState = rememberLazyListState()

        Scaffold(
            topBar = {
                GdpActivityToolbar(
                    R.drawable.nav_back
                ) {
                    //Search button
                    IconButton(onClick = {
                        val i = Intent(this@CategoryProductsActivity, ProductSearchActivity::class.java).apply {

                        }
                        startActivityForResult(i, RESULT_OK, null)
                    }) {
                        Icon(Icons.Default.Search, contentDescription = null)
                    }

                    //Cart button
                    GdpToolbarCartButton(onOpenCart = {
                        viewModel.product = null
                    })
                }
            },
            content = {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.BottomCenter
                ) {

                    // Declared first in the Box, so the two screens after it are drawn on top of
                    // the list.
                    CategoryProductsContent(viewModel, lazyListState)

                    // Driven by the model's adding and added flags and by the product last passed
                    // to the cart; dismissing it clears that product, as the cart button in the
                    // toolbar also does.
                    ProductAddedScreen(
                        isAdding = viewModel.isAdding,
                        isAdded = viewModel.isAdded,
                        product = viewModel.product) {
                        viewModel.product = null
                    }

                    // Visible while isShowingOutOfStock is true, for the product stored by the
                    // card's requestStock callback; any message it reports goes into error, so the
                    // alert set up in onCreate shows it.
                    ProductOutOfStockScreen(viewModel.isShowingOutOfStock, viewModel.outOfStockProduct) {
                        viewModel.error = it
                    }
                }
            })
    }

    /**
     * Dismisses the top overlay first: the out-of-stock screen first, then the added-to-cart
     * screen. Only when neither flag is set does the normal back handling close the activity.
     */
    override fun onBackPressed() {
        if (viewModel.isShowingOutOfStock.value) {
            viewModel.isShowingOutOfStock.value = false
        } else if (viewModel.isAdded.value) {
            viewModel.isAdded.value = false
        } else {
            super.onBackPressed()
        }
    }
}

/**
 * Draws the category header, then one of three bodies: a loading animation while searching, the
 * paged product list when products exist, or a tappable empty placeholder. The scroll state
 * defaults to a fresh one when the caller passes none, as the preview does.
 */
@Composable
fun CategoryProductsContent(
  viewModel: CategoryProductsModel,
  scrollState: LazyListState = rememberLazyListState()
) {
  // Passed on to product line navigation and to addProduct, and used to read the empty-list
  // message.
  val context = LocalContext.current

  // remember without keys keeps the values from the first composition, so later changes to these
  // three model fields don't reach the header until this composable leaves the composition and
  // enters again.
  val parentCategory = remember { viewModel.parentCategory }
  val parentSubcategory = remember { viewModel.parentSubcategory }
  val category = remember { viewModel.category }
  // Not remembered, unlike the categories, so every recomposition reads the current list and newly
  // loaded pages show up.
  val products = viewModel.products

  // searching replaces the list with the loading animation; silentSearching keeps the list and
  // adds a small spinner below it. All three flags block further page requests while any of them
  // is set.
  val searching = viewModel.searching
  val searchCompleted = viewModel.searchCompleted
  val silentSearching = viewModel.silentSearching

  // Paging continues only while the loaded count is below this value, so the -1 used before the
  // total is known never triggers a page from the list.
  val countTotal = viewModel.countTotal

  // With no category, the whole block is skipped and this composable emits nothing.
  category?.let { category ->
    Column(Modifier.fillMaxWidth()) {
      // Tapping anywhere on this row sets isClosing, which the activity observes and answers by
      // calling finish().
      parentCategory?.let { parentCategory ->
        Row(
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.Center,
          modifier = Modifier
            .fillMaxWidth()
            .clickable { viewModel.isClosing.value = true }
            .padding(horizontal = 16.dp)
        ) {
          SUrlImage(
            url = parentCategory.appImageUrl,
            modifier = Modifier.size(24.dp)
          )
          SAutoSizeText(
            text = parentCategory.name,
            modifier = Modifier.padding(start = 12.dp, end = 16.dp),
            color = gdpMarineBlue,
            fontWeight = FontWeight.Bold
          )
        }
      }

      parentSubcategory?.let { parentSubcategory ->
        SAutoSizeText(
          text = parentSubcategory.name,
          modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 2.dp),
          fontSizeRange = FontSizeRange(
            min = 10.sp,
            max = 12.sp
          ),
          color = gdpMarineBlue,
          textAlign = TextAlign.Center
        )
      }

      // The 6dp gap appears only when at least one header line sits above the title bar.
      if (parentCategory != null || parentSubcategory != null) {
        Spacer(Modifier.height(6.dp))
      }

      // The category title is always shown once a category exists, whatever the state of the
      // product list below it.
      Text(
        text = category.name,
        modifier = Modifier
          .fillMaxWidth()
          .background(gdpMarineBlue)
          .padding(horizontal = 16.dp, vertical = 6.dp),
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
      )

      // searching takes precedence: products that are already loaded stay hidden while it is true.
      if (searching) {
        // Show loading animation
        GdpLoadingAnimation()
      } else if (products.isNotEmpty()) {
        // Show products list
        LazyColumn(
          modifier = Modifier
            .fillMaxWidth()
            .weight(1F)
            .simpleVerticalScrollbar(
              state = scrollState,
              width = 4.dp,
              color = gdpMarineBlue
            ),
          state = scrollState
        ) {
          // isFirst is true only at index 0 and isLast only at the final index; with a single
          // product both are true. The card's callbacks open the image carousel, raise the
          // out-of-stock screen, open a product line screen or add the chosen quantity to the
          // cart.
          itemsIndexed(products) { index, item ->
            item.DrawCard(
              isFirst = index == 0,
              isLast = index + 1 >= products.size,
              onImageClicked = {
                viewModel.openedImageCarousel = item
              },
              requestStock = {
                viewModel.isShowingOutOfStock.value = true
                viewModel.outOfStockProduct = it
              },
              onProductLineClicked = {
                ProductLineProductsActivity.openProductLine(context, it)
              }
            ) { product, quantity ->
              viewModel.addProduct(
                context = context,
                addedProduct = product,
                amount = quantity
              )
            }
            // Load the next page once the last 20% of the loaded items is reached
            if (!searching && !searchCompleted && !silentSearching && index >= (products.size * 0.8F) && products.size < countTotal) {
              // Example: with 50 products loaded and countTotal 120, composing any item from index
              // 40 (50 × 0.8) on requests a page; with countTotal 50 nothing is requested. Several
              // items past the threshold can be composed at once, so only the three flags stop
              // repeated requests.
              viewModel.nextPage()
            }
          }
        }
        // Sits in the Column below the LazyColumn; the list's weight(1F) takes only the leftover
        // height, which leaves room for this spinner.
        if (silentSearching) {
          Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(
              modifier = Modifier
                .padding(8.dp)
                .size(12.dp),
              color = gdpMarineBlue,
              strokeWidth = 1.dp
            )
          }
        }
      } else {
        // Show "empty" placeholder
        Column(
          modifier = Modifier
            .fillMaxSize()
            .clickable { viewModel.retry() },
          verticalArrangement = Arrangement.Center,
          horizontalAlignment = Alignment.CenterHorizontally
        ) {
          // The placeholder column around this image is clickable and calls viewModel.retry(), so
          // a tap anywhere on it tries the load again whenever the list is empty and no search is
          // running.
          Image(
            painter = painterResource(id = R.drawable.productes_buit),
            contentDescription = null
          )

          Spacer(Modifier.height(16.dp))

          // The same message is shown whatever left the list empty: an empty category or a load
          // that returned no products.
          Text(
            text = context.getString(R.string.productsList_msg_empty),
            modifier = Modifier
              .fillMaxWidth()
              .padding(32.dp),
            color = gdpMarineBlue,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
          )
        }
      }
    }
  }
}

/**
 * Renders the content from a hand-filled model built with literal JSON, with two products and both
 * header lines, with no intent and no page requests.
 */
@Preview
@Composable
fun CategoryProductsPreview() {
  // Constructed directly because a preview has no activity for viewModels() to scope the model to.
  val viewModel = CategoryProductsModel()

  val categoryJson = "{\"categoryId\":\"RECICLADOS\",\"name\":\"100% Reciclados\",\"image\":\"http://images.example/AppWebSvc/prodGrpImgHandler.ashx?productGroupId=RECICLADOS&languageId=EN-US&width=400&height=400\"}"
  // Same decode-or-null steps as in onCreate; if this literal were malformed, category would be
  // null and the preview would render nothing.
  viewModel.category = if (!TextUtils.isEmpty(categoryJson)) {
    try {
      Gson().fromJson<Category>(categoryJson, object : TypeToken<Category>() {}.type)
    } catch (e: Exception) {
      Log.e("ObjectExtensions", "Error: " + e.localizedMessage, e)
      null
    }
  } else {
    null
  }

  val productsJson = "[{\"itemId\":\"101.75\",\"itemName\":\"SERVILLETAS ECOLABEL 1 CAPA 'MINI SERVIS' 23 G/M2 17x17 CM NATURAL TISSUE RECICLADO (9600 UNID.)\",\"description\":\"La línea de servilletas y manteles Feel Green está fabricada a partir de materia prima 100% reciclada e impresa con tinta compostable. Estos materiales son totalmente biodegradables y no generan residuos tóxicos ni contaminantes. Por ello, esta gama de productos es una de nuestras mejores alternativas para cuidar el medio ambiente y conservar los recursos naturales. Estas servilletas recicladas son 100% ecológicas, fabricadas exclusivamente con material reciclado. Fabricada bajo el certificado Ecolabel, que garantiza un alto nivel de protección ambiental a lo largo del ciclo de vida del producto. Con el fin de cuidar el medio ambiente y conservar los recursos naturales, estas servilletas son la mejor forma de respetar nuestro entorno.La gama completa de servilletas ecológicas biodegradables se compone de una gran variedad de tamaños, ya sea para la mesa o para dispensadores e incluso la servilleta comúnmente conocidas como canguro (permite introducir los cubiertos en su interior).\",\"material\":\"TISSUE RECICLADO\",\"colour\":\"NATURAL\",\"size\":\"17x17 CM\",\"grammage\":\"23 G/M2\",\"capacity\":\"\",\"imagesURL\":[\"http://images.example/AppWebSvc/ImgHandler.ashx?itemId=101.75&categoryId=IMG-MAIN&width=400&height=400\",\"http://images.example/AppWebSvc/ImgHandler.ashx?itemId=101.75&categoryId=IMG-01&width=400&height=400\"],\"retailUnitId\":\"CAJA\",\"lowestQty\":1.0,\"multipleQty\":1.0,\"itemPrice\":43.2,\"IsNew\":0,\"AltItemId\":\"\",\"FirstDlvDate\":\"2021-09-02T00:00:00\",\"itemSpecialPrice\":43.2,\"stock\":860,\"quantity\":9600,\"itemSpecs\":{\"applications\":{\"translation\":\"Usos\",\"values\":[{\"id\":\"RecyclableProduct\",\"translated\":\"Reciclable\"},{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"},{\"id\":\"Recycled\",\"translated\":\"Reciclado\"},{\"id\":\"Compostable\",\"translated\":\"Compostable EN 13432\"}]},\"certificates\":{\"translation\":\"Certificados\",\"values\":[{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"},{\"id\":\"CompostableInks\",\"translated\":\"Tintas compostables\"},{\"id\":\"Ecolabel\",\"translated\":\"Ecolabel\"},{\"id\":\"FoodSector\",\"translated\":\"Apto para contacto con alimentos\"},{\"id\":\"ISO9001\",\"translated\":\"ISO 9001\"},{\"id\":\"SanitaryRegistration\",\"translated\":\"Registro Sanitario Empresas Alimentarias\"},{\"id\":\"GoodManufPractices\",\"translated\":\"Buenas prácticas de fabricación\"},{\"id\":\"FSCCode\",\"translated\":\"\",\"value\":\"FSC®\"}]},\"others\":{\"translation\":\"Otros\",\"values\":[{\"id\":\"GPInventColorName\",\"translated\":\"Color\",\"value\":\"NATURAL\"},{\"id\":\"GPGrammageName\",\"translated\":\"Gramaje\",\"value\":\"23 G/M2\"},{\"id\":\"GPInventSizeName\",\"translated\":\"Tamaño\",\"value\":\"17x17 CM\"},{\"id\":\"ClosedMeasures\",\"translated\":\"Tamaño Plegado\",\"value\":\"12x8,5 CM\"},{\"id\":\"GPInventMaterialName\",\"translated\":\"Material\",\"value\":\"TISSUE RECICLADO\"},{\"id\":\"SGAPackageQtyperUnit\",\"translated\":\"Cantidad por paquete\",\"value\":\"200 UNID.\"},{\"id\":\"SGAPackageWeight\",\"translated\":\"Peso paquete (kg)\",\"value\":\"0,15\"},{\"id\":\"SGABoxQtyperUnit\",\"translated\":\"Cantidad por caja\",\"value\":\"9600 UNID.\"},{\"id\":\"SGABoxWeight\",\"translated\":\"Peso caja (kg)\",\"value\":7.08},{\"id\":\"ProductLine\",\"translated\":\"Línea de producto\",\"value\":\"'MINI SERVIS'\"},{\"id\":\"UnitWeight\",\"translated\":\"Peso de una unidad (g)\",\"value\":0.6},{\"id\":\"packsPerBox\",\"translated\":\"Paquetes/caja\",\"value\":48}]}},\"Compatibilities\":[],\"MainCatalog\":\"HOS\",\"MainCatalogPage\":37,\"ProductLine\":\"'MINI SERVIS'\",\"MultiLineDisc\":\"FP 1CAPA DOUBLEPOINT\",\"PackagesPerBox\":48},{\"itemId\":\"101.76\",\"itemName\":\"SERVILLETAS ECOLABEL 1 CAPA 'MASTER SERVIS' 23 G/M2 33x33 CM NATURAL TISSUE RECICLADO (4800 UNID.)\",\"description\":\"La línea de servilletas y manteles Feel Green está fabricada a partir de materia prima 100% reciclada e impresa con tinta compostable. Estos materiales son totalmente biodegradables y no generan residuos tóxicos ni contaminantes. Por ello, esta gama de productos es una de nuestras mejores alternativas para cuidar el medio ambiente y conservar los recursos naturales. Estas servilletas recicladas son 100% ecológicas, fabricadas exclusivamente con material reciclado. Fabricada bajo el certificado Ecolabel, que garantiza un alto nivel de protección ambiental a lo largo del ciclo de vida del producto. Con el fin de cuidar el medio ambiente y conservar los recursos naturales, estas servilletas son la mejor forma de respetar nuestro entorno.La gama completa de servilletas ecológicas biodegradables se compone de una gran variedad de tamaños, ya sea para la mesa o para dispensadores e incluso la servilleta comúnmente conocidas como canguro (permite introducir los cubiertos en su interior).\",\"material\":\"TISSUE RECICLADO\",\"colour\":\"NATURAL\",\"size\":\"33x33 CM\",\"grammage\":\"23 G/M2\",\"capacity\":\"\",\"imagesURL\":[\"http://images.example/AppWebSvc/ImgHandler.ashx?itemId=101.76&categoryId=IMG-MAIN&width=400&height=400\",\"http://images.example/AppWebSvc/ImgHandler.ashx?itemId=101.76&categoryId=IMG-01&width=400&height=400\",\"http://images.example/AppWebSvc/ImgHandler.ashx?itemId=101.76&categoryId=IMG-02&width=400&height=400\"],\"retailUnitId\":\"CAJA\",\"lowestQty\":1.0,\"multipleQty\":1.0,\"itemPrice\":66.72,\"IsNew\":0,\"AltItemId\":\"101.11\",\"FirstDlvDate\":\"2021-09-13T00:00:00\",\"itemSpecialPrice\":66.72,\"stock\":74,\"quantity\":4800,\"itemSpecs\":{\"applications\":{\"translation\":\"Usos\",\"values\":[{\"id\":\"RecyclableProduct\",\"translated\":\"Reciclable\"},{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"},{\"id\":\"Recycled\",\"translated\":\"Reciclado\"},{\"id\":\"Compostable\",\"translated\":\"Compostable EN 13432\"}]},\"certificates\":{\"translation\":\"Certificados\",\"values\":[{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"},{\"id\":\"CompostableInks\",\"translated\":\"Tintas compostables\"},{\"id\":\"Ecolabel\",\"translated\":\"Ecolabel\"},{\"id\":\"FoodSector\",\"translated\":\"Apto para contacto con alimentos\"},{\"id\":\"ISO9001\",\"translated\":\"ISO 9001\"},{\"id\":\"SanitaryRegistration\",\"translated\":\"Registro Sanitario Empresas Alimentarias\"},{\"id\":\"GoodManufPractices\",\"translated\":\"Buenas prácticas de fabricación\"},{\"id\":\"REACHConformity\",\"translated\":\"Reglamento REACH\"},{\"id\":\"FSCCode\",\"translated\":\"\",\"value\":\"FSC®\"}]},\"others\":{\"translation\":\"Otros\",\"values\":[{\"id\":\"GPInventColorName\",\"translated\":\"Color\",\"value\":\"NATURAL\"},{\"id\":\"GPGrammageName\",\"translated\":\"Gramaje\",\"value\":\"23 G/M2\"},{\"id\":\"GPInventSizeName\",\"translated\":\"Tamaño\",\"value\":\"33x33 CM\"},{\"id\":\"ClosedMeasures\",\"translated\":\"Tamaño Plegado\",\"value\":\"16,5x9,5 CM\"},{\"id\":\"GPInventMaterialName\",\"translated\":\"Material\",\"value\":\"TISSUE RECICLADO\"},{\"id\":\"SGAPackageQtyperUnit\",\"translated\":\"Cantidad por paquete\",\"value\":\"100 UNID.\"},{\"id\":\"SGAPackageWeight\",\"translated\":\"Peso paquete (kg)\",\"value\":\"0,27\"},{\"id\":\"SGABoxQtyperUnit\",\"translated\":\"Cantidad por caja\",\"value\":\"4800 UNID.\"},{\"id\":\"SGABoxWeight\",\"translated\":\"Peso caja (kg)\",\"value\":13.16},{\"id\":\"ProductLine\",\"translated\":\"Línea de producto\",\"value\":\"'MASTER SERVIS'\"},{\"id\":\"UnitWeight\",\"translated\":\"Peso de una unidad (g)\",\"value\":2.5},{\"id\":\"packsPerBox\",\"translated\":\"Paquetes/caja\",\"value\":48}]}},\"Compatibilities\":[],\"MainCatalog\":\"HOS\",\"MainCatalogPage\":37,\"ProductLine\":\"'MASTER SERVIS'\",\"MultiLineDisc\":\"FP 1CAPA DOUBLEPOINT\",\"PackagesPerBox\":48}]"
  // The TypeToken keeps the element type Product, so Gson builds Product objects and not generic
  // maps.
  val products: List<Product>? = if (!TextUtils.isEmpty(productsJson)) {
    try {
      Gson().fromJson<List<Product>>(productsJson, object : TypeToken<List<Product>>() {}.type)
    } catch (e: Exception) {
      Log.e("ObjectExtensions", "Error: " + e.localizedMessage, e)
      null
    }
  } else {
    null
  }
  // If parsing fails, the empty list makes the preview show the empty placeholder.
  viewModel.products = products ?: emptyList()

  // Gives the preview the tappable parent row with image and name.
  val parentCategoryJson = "{\"categoryId\":\"PG741\",\"name\":\"Bar y Buffet\",\"image\":\"http://images.example/AppWebSvc/prodGrpImgHandler.ashx?productGroupId=PG741&languageId=ES&width=400&height=400\",\"appImageName\":\"c_ic_catalog_barybuffet\"}"
  viewModel.parentCategory = if (!TextUtils.isEmpty(parentCategoryJson)) {
    try {
      Gson().fromJson<Category>(parentCategoryJson, object : TypeToken<Category>() {}.type)
    } catch (e: Exception) {
      Log.e("ObjectExtensions", "Error: " + e.localizedMessage, e)
      null
    }
  } else {
    null
  }

  // Gives the preview the small centred subcategory line.
  val parentSubcategoryJson = "{\"categoryId\":\"PG211\",\"name\":\"COTILLON\",\"image\":\"http://images.example/AppWebSvc/prodGrpImgHandler.ashx?productGroupId=PG211&languageId=ES&width=400&height=400\",\"appImageName\":\"k_ic_catalog_cotillon\"}"
  viewModel.parentSubcategory = if (!TextUtils.isEmpty(parentSubcategoryJson)) {
    try {
      Gson().fromJson<Category>(parentSubcategoryJson, object : TypeToken<Category>() {}.type)
    } catch (e: Exception) {
      Log.e("ObjectExtensions", "Error: " + e.localizedMessage, e)
      null
    }
  } else {
    null
  }
  // Equal to the two loaded products, so products.size < countTotal (2 < 2) is false and the
  // preview never calls nextPage().
  viewModel.countTotal = 2

  Surface(modifier = Modifier.background(Color.White)) {
    // No scroll state is passed, so the parameter's default rememberLazyListState() is used.
    CategoryProductsContent(viewModel)
  }
}
