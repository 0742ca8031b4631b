package com.alletia.gdp.activities

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.IntrinsicSize
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.composables.GdpFormField
import com.alletia.gdp.composables.GdpLoadingButton
import com.alletia.gdp.composables.GdpSwitch

@Composable
fun RegisterContent(vModel: RegisterModel, selectCountryContract: ActivityResultLauncher<Intent>? = null) {
    val ctx = LocalContext.current
    val focusMgr = LocalFocusManager.current
    val scrollState = rememberScrollState()
    Column(Modifier.fillMaxWidth().verticalScroll(scrollState)) {
        // IntrinsicSize.Max makes the box as tall as its text column, so the background image
        // fills exactly the header area rather than sizing the box from the image's own height.
        Box(Modifier.fillMaxWidth().height(IntrinsicSize.Max)) {
            Image(
                modifier = Modifier.fillMaxSize(),
                painter = painterResource(R.drawable.img_register),
                contentDescription = null,
                contentScale = ContentScale.Crop
            )
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 38.dp, vertical = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = ctx.getString(R.string.register_lbl_title),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    textAlign = TextAlign.Center
                )
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                    fontSize = 16.sp,
                    text = ctx.getString(R.string.register_lbl_desc),
                    color = Color.White,
                    textAlign = TextAlign.Center
                )
            }
        }
        // Every text field is disabled while vModel.isLoading is true, so input cannot change
        // while a registration request is running.
        GdpFormField(
            modifier = Modifier.padding(start = 16.dp, top = 20.dp, end = 16.dp),
            placeholder = ctx.getString(R.string.register_placeholder_mail),
            value = vModel.email,
            leftIcon = R.drawable.icon_mail,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Email,
            enabled = !vModel.isLoading,
            keyboardAction = KeyboardActions() { focusMgr.moveFocus(FocusDirection.Down) },
            onValueChange = remember(vModel) { { vModel.email = it } }
        )
        GdpFormField(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp),
            placeholder = ctx.getString(R.string.register_placeholder_name),
            value = vModel.name,
            leftIcon = R.drawable.icon_nom,
            imeAction = ImeAction.Next,
            enabled = !vModel.isLoading,
            keyboardAction = KeyboardActions() { focusMgr.moveFocus(FocusDirection.Down) },
            onValueChange = remember(vModel) { { vModel.name = it } }
        )
        GdpFormField(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp),
            placeholder = ctx.getString(R.string.register_placeholder_surname),
            value = vModel.surname,
            leftIcon = R.drawable.icon_nom,
            imeAction = ImeAction.Next,
            enabled = !vModel.isLoading,
            keyboardAction = KeyboardActions() { focusMgr.moveFocus(FocusDirection.Down) },
            onValueChange = remember(vModel) { { vModel.surname = it } }
        )
        GdpFormField(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp),
            placeholder = ctx.getString(R.string.register_placeholder_pwd),
            value = vModel.password,
            leftIcon = R.drawable.icon_contrasenya,
            isPassword = true,
            imeAction = ImeAction.Done,
            enabled = !vModel.isLoading,
            keyboardAction = KeyboardActions() { focusMgr.clearFocus(force = true) },
            onValueChange = remember(vModel) { { vModel.password = it } }
        )
        // The hint shows whenever the password is shorter than 8 characters, including when it is
        // empty, so it is visible on first display and hides only from the 8th character on.
        AnimatedVisibility(visible = vModel.password.length < 8) {
            Text(
                modifier = Modifier.padding(start = 56.dp, top = 4.dp),
                text = ctx.getString(R.string.register_lbl_minLength),
                color = GdpMarineBlue
            )
        }
        // This field is read-only and never edits text, so onValueChange is empty; a country is
        // only set through the selection screen, and a null country shows as an empty field.
        GdpFormField(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp),
            placeholder = ctx.getString(R.string.register_placeholder_counry),
            value = vModel.country?.name.orEmpty(),
            leftIcon = R.drawable.icon_pais,
            rightIcon = R.drawable.fletxa_dreta,
            readOnly = true,
            onClick = { if (!vModel.isLoading) selectCountryContract?.launch(Intent(ctx, CountrySelectActivity::class.java)) },
            onValueChange = {}
        )
        GdpSwitch(
            on = vModel.terms,
            modifier = Modifier.padding(start = 56.dp, top = 28.dp, end = 4.dp),
            text = ctx.getString(R.string.register_lbl_terms),
            onCheckchange = remember(vModel) { { vModel.terms = it } },
            linkAction = { ctx.startActivity(Intent(ctx, PrivacyPolicyActivity::class.java)) },
        )
        // The button's spinner follows vModel.isLoading, the same flag that disables the fields
        // above.
        GdpLoadingButton(
            modifier = Modifier.padding(start = 16.dp, top = 60.dp, end = 16.dp, bottom = 16.dp),
            text = ctx.getString(R.string.register_btn_create),
            isLoading = vModel.isLoading,
            onClick = remember(vModel) { { vModel.doRegister() } }
        )
    }
}
 
/**
 * Preview builds a model from the demo user and a fresh EventEmitter, and passes no launcher, so
 * the country picker does nothing here.
 */
@Preview
@Composable
fun RegisterPreview() {
    Scaffold(
        topBar = {
            GdpTopBar(
                barType = TopBarType.BACK,
                titleContent = R.string.register_title,
                onClick = {}
            )
        },
        content = {
            val ctx = LocalContext.current
            val modelMock = RegisterModel(
                user = GuardAtall.demoUser,
                events = EventEmitter(),
                ctx = ctx
            )
            RegisterContent(modelMock)
        }
    )
}
