package com.alletia.gdp.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Profile
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.gdp.objects.rememberLanguage
import com.alletia.gdp.objects.rememberProfile
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.negative
import com.alletia.skotlinextensions.positive

class ProfileActivity : ComponentActivity() {

    val vModel: ProfileModel by viewModels()

    override fun onResume() {
        super.onResume()
        // The profile is re-read inside the callback, so the view model only picks up the
        // refreshed value after the fetch completes.
        Datamanager.profile {
            vModel.profile = GdpPreferences.currentProfile
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Seeds the view model before the first composition; onResume then refreshes it once
        // Datamanager.profile reports back.
        vModel.profile = GdpPreferences.currentProfile
        setContent {

            val forcedLanguage = rememberLanguage()
            val profileJson by rememberProfile()
            // The stored profile is kept as JSON; an unreadable value counts as no profile
            val profile: Profile? = (profileJson ?: "").let { json ->
                if (!TextUtils.isEmpty(json)) {
                    try {
                        Gson().fromJson<Profile>(json, object : TypeToken<Profile>() {}.type)
                    } catch (e: Exception) {
                        // A parse failure is logged and treated as no profile, which ends up
                        // closing the screen rather than crashing.
                        Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                        null
                    }
                } else {
                    null
                }
            }
            val goToCart = vModel.goToCart
            val cartAddedMessage = vModel.cartAddedMessage

            // With no parseable profile the screen closes, so a logout that clears the stored
            // profile also closes this activity on recomposition.
            if (profile == null) {
                finish()
            } else {
                GarciaDePouTheme {

                    Surface(color = MaterialTheme.colors.background) {
                        ProfileScreen(forcedLanguage.value, profile) {
                            // The chosen index maps into languages_values, so that array must stay
                            // in the same order and length as languages_names.
                            AlertDialog.Builder(this@ProfileActivity)
                                .setItems(R.array.languages_names) { _, which ->
                                    GdpPreferences.initAppLanguage(
                                        this@ProfileActivity,
                                        resources.getStringArray(R.array.languages_values)[which]
                                    )
                                }
                                .negative(android.R.string.cancel).show()

                        }
                    }
                }
            }

            if (vModel.openingPrivacyPolicy) {
                Intent(this, PrivacyPolicyActivity::class.java).apply {
                }.also {
                    // A negative request code means no result is delivered back to this activity.
                    startActivityForResult(it, -1, null)
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing)
                    // The flag is reset right after launching; otherwise every later recomposition
                    // would start the privacy screen again.
                    vModel.openingPrivacyPolicy = false
                }
            }

            if (goToCart.value) {
                Intent(this, BasketActivity::class.java).apply {
                }.also {
                    startActivityForResult(it, -1, null)
                    // Reset after starting the basket so recomposition does not open it a second
                    // time.
                    goToCart.value = false
                }
            }

            // The dialog is shown only for a non-blank message; onDismiss hands control to
            // cartAddedAction.
            if (cartAddedMessage.value.isNotBlank()) {
                cartAddedMessage.value.trim().alertDialog(
                    this,
                    cancelable = false,
                    onDismiss = { vModel.cartAddedAction() }
                )
            }
        }
        // Orders and invoices are requested once per onCreate, after the content is set.
        Datamanager.getProfileOrders()
        Datamanager.getProfileInvoices()
    }

    @OptIn(ExperimentalAnimationApi::class)
    @Composable
    fun ProfileScreen(
        forcedLanguage: String,
        profile: Profile?,
        pickLanguage: () -> Unit
    ) {

        val scrollState = rememberScrollState()
        // The same loading state drives the overlay fade below, so it shows over the content while
        // a request runs.
        val loading = vModel.isLoading

        Scaffold(topBar = {
            GdpActivityToolbar(
                R.drawable.nav_back,
                stringResource(id = R.string.profile_title),
                scrollState = scrollState, actions = {
                    IconButton(onClick = { pickLanguage() }) {
                        // Shows the current forced language code in upper case; tapping it opens
                        // the language picker.
                        Text(
                            forcedLanguage.uppercase(),
                            color = Color.Black,
                            fontSize = 18.sp,
                        )
                    }
                    IconButton(onClick = {
                        AlertDialog.Builder(this@ProfileActivity)
                            .setMessage(R.string.profile_msg_logout)
                            .negative(R.string.BNO)
                            .positive(R.string.BYES) {
                                // Clearing the stored profile triggers the profile == null branch
                                // above, which finishes the activity.
                                GdpPreferences.currentProfile = null
                            }
                            .show()
                    }) {
                        Icon(
                            imageVector = ImageVector.vectorResource(id = R.drawable.logout),
                            contentDescription = null
                        )
                    }
                })
        }) { innerPadding ->
            if (profile != null) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center) {

                    vModel.ProfileContent(profile, scrollState)

                    // Drawn after the content inside a centered Box, so the loading screen sits on
                    // top of the profile content.
                    AnimatedVisibility(visible = loading.value, enter = fadeIn(), exit = fadeOut()) {
                        LoadingScreen()
                    }
                }
            }
        }
    }
}
