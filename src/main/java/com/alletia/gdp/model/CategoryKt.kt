/*
 * Renders four design-time previews of a Category, and each one starts from a hard-coded JSON
 * literal. Each preview parses its literal with Gson inside a try/catch that logs any failure. It
 * then calls one of the Category drawing functions with no-op click handlers. If parsing fails,
 * the variable stays null and drawing is skipped, so a malformed literal gives a blank preview
 * instead of breaking the preview render.
 */
package com.alletia.gdp.model

import android.text.TextUtils
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/*===------------------------------------------------------------------------------------------===
 * MARK: - Preview
 *===------------------------------------------------------------------------------------------===
 */

@Preview(showBackground = true, name = "Category View")
@Composable
fun CategoryHomeViewPreview() {
    // The sample holds only categoryId, name and image, and the subcategory previews below reuse
    // the same literal.
    val json = "{\"categoryId\":\"RECICLADOS\",\"name\":\"100% Reciclados\",\"image\":\"http://images.shop.example/AppWebSvc/prodGrpImgHandler.ashx?productGroupId=RECICLADOS&languageId=EN-US&width=400&height=400\"}"
    var category: Category? = null
    if (!TextUtils.isEmpty(json)) {
        try {
            // The anonymous TypeToken subclass passes the target type to Gson, which resolves to
            // plain Category for this non-generic class; malformed JSON throws and lands in the
            // catch below.
            category = Gson().fromJson<Category>(json, object : TypeToken<Category>() {}.type)
        } catch (e: Exception) {
            // This only logs the error, so category stays null and the drawing step below is
            // skipped.
            Log.e("ObjectExtensions", "Error: " + e.localizedMessage, e)
        }
    }

    // The null check smart-casts category to non-null for the call inside.
    if (category != null) {
        category.DrawHomeView(onClicked = { /* Preview click handler */ })
    }
}

@Preview(showBackground = true, name = "Category Menu Picker")
@Composable
fun CategoryMenuPickerPreview() {
    // Unlike the other samples, this one also sets appImageName, so the menu picker preview
    // renders with that field filled in.
    val json = "{\"categoryId\":\"PG741\",\"name\":\"Bar and Buffet\",\"image\":\"http://images.shop.example/AppWebSvc/prodGrpImgHandler.ashx?productGroupId=PG741&languageId=EN-US&width=400&height=400\",\"appImageName\":\"c_ic_catalog_barybuffet\"}"
    var category: Category? = null
    if (!TextUtils.isEmpty(json)) {
        try {
            category = Gson().fromJson<Category>(json, object : TypeToken<Category>() {}.type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: " + e.localizedMessage, e)
        }
    }

    if (category != null) {
        category.DrawMenuPicker(onClicked = { /* Preview click handler */ })
    }
}

@Preview(showBackground = true, name = "Subcategory Parent")
@Composable
fun SubcategoryParentPreview() {
    val json = "{\"categoryId\":\"RECICLADOS\",\"name\":\"100% Reciclados\",\"image\":\"http://images.shop.example/AppWebSvc/prodGrpImgHandler.ashx?productGroupId=RECICLADOS&languageId=EN-US&width=400&height=400\"}"
    var category: Category? = null
    if (!TextUtils.isEmpty(json)) {
        try {
            category = Gson().fromJson<Category>(json, object : TypeToken<Category>() {}.type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: " + e.localizedMessage, e)
        }
    }

    if (category != null) {
        // Both callbacks are passed as empty lambdas, so taps and toggles do nothing in the
        // preview.
        category.DrawSubcategory(
            onClicked = { /* Preview click handler */ },
            onToggled = { /* Preview click handler */ }
        )
    }
}

@Preview(showBackground = true, name = "Subcategory Child")
@Composable
fun SubcategoryChildPreview() {
    val json = "{\"categoryId\":\"RECICLADOS\",\"name\":\"100% Reciclados\",\"image\":\"http://images.shop.example/AppWebSvc/prodGrpImgHandler.ashx?productGroupId=RECICLADOS&languageId=EN-US&width=400&height=400\"}"
    var category: Category? = null
    if (!TextUtils.isEmpty(json)) {
        try {
            category = Gson().fromJson<Category>(json, object : TypeToken<Category>() {}.type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: " + e.localizedMessage, e)
        }
    }

    if (category != null) {
        category.DrawSubcategoryChild(onClicked = { /* Preview click handler */ })
    }
}
