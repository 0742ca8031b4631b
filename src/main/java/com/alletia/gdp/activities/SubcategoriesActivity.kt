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

class SubcategoriesActivity : ComponentActivity() {

    private val viewModel: SubcategoriesModel by viewModels()

    @ExperimentalAnimationApi
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing, empty or unparsable extra leaves category null; parse errors are logged, not
        // thrown.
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
        viewModel.category = category
        // The category must be set before init runs.
        viewModel.init()

        setContent {
            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    SubcategoriesScreen()
                }
            }
        }

        // When the model reports it is not open, the screen closes at once with the slide-out
        // transition.
        if (!viewModel.isOpen) onBackPressed()
    }

    @Composable
    @ExperimentalAnimationApi
    fun SubcategoriesScreen() {
        SubcategoriesContent(this, viewModel)

        // The dialog is shown while error is non-empty; clearing it in the positive callback stops
        // it from showing again on the next recomposition.
        if (viewModel.error.isNotEmpty())
            GdpAlertDialog(
                message = viewModel.error,
                positiveCallback = {
                    viewModel.error = ""
                },
            ).show(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Zero means no enter animation for the screen underneath; only this one slides out.
        overridePendingTransition(
            0,
            R.anim.slide_out_bottom,
        )
    }

    companion object {
        private const val EXTRA_CATEGORY = "category"

        fun Activity.openSubcategories(
            category: Category,
        ) {
            // A request code of -1 starts the activity like startActivity, so no result is
            // delivered back to the caller.
            startActivityForResult(
                Intent(this, SubcategoriesActivity::class.java).apply {
                    // The category travels as JSON and is parsed back in onCreate.
                    putJson(EXTRA_CATEGORY, category)
                },
                -1,
                null,
            )
            overridePendingTransition(
                R.anim.slide_in_bottom,
                R.anim.nothing,
            )
        }
    }
}
