/*
 * Shows the subcategories of one category passed in as a JSON extra. onCreate parses the extra,
 * stores it in SubcategoriesModel, calls init and sets the Compose content. If the model then
 * reports it is not open, the screen closes. SubcategoriesContent draws a header and then either a
 * loading animation or a lazy list. In that list, tapping a row's toggle expands its children, and
 * tapping a row or child starts CategoryProductsActivity with the chosen category and its parents
 * as JSON extras. All screen state (category, subcategories, children, openSubcategory, error,
 * isOpen) lives in the view model.
 */
package com.alletia.gdp.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.model.Category
import com.alletia.gdp.objects.GdpAlertDialog
import com.alletia.skotlinextensions.putJson
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.activities.products.CategoryProductsActivity
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.scomposecomponents.components.SUrlImage
import com.alletia.scomposecomponents.components.simpleVerticalScrollbar
import com.alletia.skotlinextensions.fromJson

class SubcategoriesActivity : ComponentActivity() {

    /**
     * Read by SubcategoriesContent and the error dialog, so both see the same category, lists and
     * open row.
     */
    private val viewModel: SubcategoriesModel by viewModels()

    @ExperimentalAnimationApi
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or empty extra gives null without parsing; a parse failure is logged and also
        // gives null.
        val category: Category? = try {
            val strCategory = intent.extras?.getString(EXTRA_CATEGORY) ?: ""
            if (!TextUtils.isEmpty(strCategory)) {
                Gson().fromJson<Category>(
                    strCategory,
                    object : TypeToken<Category>() {}.type
                )
            } else null
        } catch (e: Exception) {
            Log.e(intent?.javaClass?.simpleName, "Error: " + e.localizedMessage, e)
            null
        }
        // The category is assigned before init runs, so init sees either the parsed value or null.
        viewModel.category = category
        viewModel.init()

        setContent {
            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    SubcategoriesScreen()
                }
            }
        }

        // Checked after the content is set: if the model is not open after init, the screen closes
        // right away.
        if (!viewModel.isOpen) onBackPressed()
    }

    @Composable
    @ExperimentalAnimationApi
    fun SubcategoriesScreen() {
        SubcategoriesContent(this, viewModel)

        // The dialog is shown while error is non-empty; clearing it in the button action stops it
        // from showing again on the next recomposition. After a failed load the screen closes.
        if (viewModel.error.isNotEmpty())
            GdpAlertDialog(
                message = viewModel.error,
                cancelable = viewModel.isOpen,
                action = {
                    viewModel.error = ""
                    if (!viewModel.isOpen) onBackPressed()
                },
            ).show(this)
    }

    /**
     * Plays slide_out_bottom as the exit, the counterpart of the slide_in_bottom used when opening
     * this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(
            0,
            R.anim.slide_out_bottom,
        )
    }

    companion object {
        /**
         * The same key is used to write the extra in openSubcategories and to read it in onCreate,
         * so both must stay in step.
         */
        private const val EXTRA_CATEGORY = "category"

        /**
         * Callable from any Activity; the category travels as JSON and is parsed back in onCreate.
         */
        fun Activity.openSubcategories(
            category: Category,
        ) {
            // A negative request code means, per the Android API, that no result is delivered
            // back, so this behaves like startActivity.
            startActivityForResult(
                Intent(this, SubcategoriesActivity::class.java).apply {
                    putJson(EXTRA_CATEGORY, category)
                },
                -1,
                null,
            )
            // Slides the new screen in from the bottom while the calling screen plays the nothing
            // animation.
            overridePendingTransition(
                R.anim.slide_in_bottom,
                R.anim.nothing,
            )
        }
    }
}

@ExperimentalAnimationApi
@Composable
fun SubcategoriesContent(
    activity: ComponentActivity? = null,
    viewModel: SubcategoriesModel,
    isPreview: Boolean = false
) {
    // One list state is shared by the LazyColumn and its scrollbar, so the scrollbar follows the
    // list position.
    val state = rememberLazyListState()
    val context = LocalContext.current

    // With a null category nothing is drawn at all, not even the header.
    viewModel.category?.let { category ->
        Column(modifier = Modifier.fillMaxSize()) {

            // IntrinsicSize.Max sizes the row to its tallest child (the padded title), so the
            // close icon's fillMaxHeight fills that full height.
            Row(modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Max)
                .background(gdpMarineBlue),
                verticalAlignment = Alignment.CenterVertically) {

                Image(
                    painter = painterResource(id = R.drawable.close),
                    contentDescription = context.getString(R.string.close),
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(48.dp)
                        .clickable { activity?.onBackPressed() },
                    contentScale = ContentScale.Inside
                )

                // The preview draws a bundled drawable in place of SUrlImage, tinted white like
                // the real icon.
                if (isPreview) {
                    Image(painter = painterResource(id = R.drawable.icon_catalogo),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(start = 12.dp, end = 12.dp)
                            .size(24.dp),
                        colorFilter = ColorFilter.tint(Color.White))
                } else {
                    SUrlImage(category.appImageUrl,
                        modifier = Modifier
                            .padding(start = 12.dp, end = 12.dp)
                            .size(24.dp),
                        colorFilter = ColorFilter.tint(Color.White))
                }

                Text(category.name, modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp), color = Color.White, fontWeight = FontWeight.Bold,
                    fontSize = 20.sp
                )
            }

            val subcategories = viewModel.subcategories
            // An empty list is treated as still loading, so the loading animation shows until
            // subcategories has items.
            if (subcategories.isEmpty()) {
                GdpLoadingAnimation()
            } else {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .simpleVerticalScrollbar(state, 4.dp, gdpMarineBlue),
                    state = state) {

                    itemsIndexed(subcategories) { index, subcategory ->

                        if (index == 0) {
                            // A 4 dp gap above the first row only.
                            Spacer(modifier = Modifier.height(4.dp))
                        }

                        // The first argument marks this row as the open one; the first lambda
                        // opens products for the tapped item with this screen's category as
                        // parent, and the trailing lambda toggles the row in the model.
                        subcategory.DrawSubcategory(viewModel.openSubcategory == subcategory.categoryId, {
                            val intent = Intent(context, CategoryProductsActivity::class.java).apply {
                                putJson("category", it)
                                putJson("parentCategory", viewModel.category)
                            }

                            context.startActivity(intent, null)
                        }) { viewModel.toggleSubcategory(subcategory) }

                        // Both conditions are needed: a row toggled open stays collapsed until its
                        // children are present in the map, then expands on the next recomposition.
                        // Example: openSubcategory "PG940" with children["PG940"] loaded expands
                        // that row only.
                        val showChildren = viewModel.openSubcategory == subcategory.categoryId && viewModel.children.containsKey(subcategory.categoryId)
                        // Expands downward from the top with a spring (stiffness 400, low bounce)
                        // and collapses toward the top over a 400 ms tween.
                        AnimatedVisibility(
                            visible = showChildren, enter = expandVertically(
                                animationSpec = spring(
                                    stiffness = 400f,
                                    dampingRatio = Spring.DampingRatioLowBouncy
                                ), expandFrom = Alignment.Top
                            ), exit = shrinkVertically(animationSpec = tween(400), shrinkTowards = Alignment.Top)) {

                            Column {
                                viewModel.children[subcategory.categoryId]?.forEach {
                                    it.DrawSubcategoryChild {
                                        // Child taps pass three extras: the child, the screen's
                                        // category and the subcategory the child belongs to.
                                        val intent = Intent(context, CategoryProductsActivity::class.java).apply {
                                            putJson("category", it)
                                            putJson("parentCategory", viewModel.category)
                                            putJson("parentSubcategory", subcategory)
                                        }

                                        context.startActivity(intent, null)
                                    }
                                }
                            }
                        }

                        // True only for the last item, which gets an 8 dp gap below it.
                        if (index + 1 >= subcategories.size) {
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                    }
                }
            }
        }
    }
}

@ExperimentalAnimationApi
@Preview(showSystemUi = true, showBackground = true)
@Composable
fun SubcategoriesPreview() {
    // Builds the model by hand from fixed JSON so the preview needs no init; a failed parse falls
    // back to an empty list.
    val model = SubcategoriesModel().apply {
        category = "{\"categoryId\":\"RECICLADOS\",\"name\":\"100% Reciclados\",\"image\":\"http://catalog.example/ImgHandler.ashx?productGroupId=RECICLADOS&languageId=EN-US&width=400&height=400\"}".fromJson()
        val subcategories = "[{\"categoryId\":\"PG942\",\"name\":\"Bandejas para productos de acogida\",\"hasChild\":true},{\"categoryId\":\"PG931\",\"name\":\"Bolsas de lavandería\",\"hasChild\":false},{\"categoryId\":\"PG940\",\"name\":\"Botellines de gel y champú\",\"hasChild\":true},{\"categoryId\":\"PG945\",\"name\":\"Dispensadores de jabón (ducha)\",\"hasChild\":true},{\"categoryId\":\"PG923\",\"name\":\"Diversos\",\"hasChild\":true},{\"categoryId\":\"PG937\",\"name\":\"Jabones\",\"hasChild\":false},{\"categoryId\":\"PG9702\",\"name\":\"Línea \\\"Allure\\\"\",\"hasChild\":false},{\"categoryId\":\"PG9704\",\"name\":\"Línea \\\"Aloe Vera\\\"\",\"hasChild\":false},{\"categoryId\":\"PG9703\",\"name\":\"Línea \\\"Azur\\\"\",\"hasChild\":false},{\"categoryId\":\"PG944\",\"name\":\"Línea \\\"Feel Green\\\"\",\"hasChild\":false},{\"categoryId\":\"PG9705\",\"name\":\"Línea \\\"Therapy\\\"\",\"hasChild\":false},{\"categoryId\":\"PG9701\",\"name\":\"Línea \\\"Touch of charm\\\"\",\"hasChild\":false},{\"categoryId\":\"PG934\",\"name\":\"Línea Black & Transparent\",\"hasChild\":false},{\"categoryId\":\"PG933\",\"name\":\"Lustra zapatos\",\"hasChild\":false},{\"categoryId\":\"PG939\",\"name\":\"Maquinillas de afeitar\",\"hasChild\":false},{\"categoryId\":\"PG922\",\"name\":\"Papeleras habitaciones\",\"hasChild\":true},{\"categoryId\":\"PG919\",\"name\":\"Perchas\",\"hasChild\":true},{\"categoryId\":\"PG935\",\"name\":\"Productos de acogida\",\"hasChild\":true},{\"categoryId\":\"PG918\",\"name\":\"Reposa maletas\",\"hasChild\":false},{\"categoryId\":\"PG936\",\"name\":\"Sobrecitos Gel y Champú + varios\",\"hasChild\":false},{\"categoryId\":\"PG938\",\"name\":\"SPA-SAUNA\",\"hasChild\":true},{\"categoryId\":\"PG941\",\"name\":\"Toallas de baño\",\"hasChild\":false},{\"categoryId\":\"PG0888\",\"name\":\"Toiletries\",\"hasChild\":true},{\"categoryId\":\"PG924\",\"name\":\"Vasos habitaciones\",\"hasChild\":false},{\"categoryId\":\"PG929\",\"name\":\"Zapatillas\",\"hasChild\":false}]"
        this.subcategories = subcategories.fromJson() ?: emptyList()
        // Children are filled and openSubcategory is set to the same id, so the preview shows that
        // row expanded.
        this.children["PG940"] = "[{\"categoryId\":\"HC0001\",\"name\":\"Champú\",\"hasChild\":false},{\"categoryId\":\"HA0002\",\"name\":\"Gel\",\"hasChild\":false}]".fromJson() ?: emptyList()
        this.openSubcategory = "PG940"
    }

    Surface(modifier = Modifier.background(Color.White)) {
        SubcategoriesContent(viewModel = model, isPreview = true)
    }
}
