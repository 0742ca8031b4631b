package com.alletia.gdp.activities

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpFormField
import com.alletia.gdp.composables.GdpLoadingButton
import com.alletia.gdp.R

@Composable
fun LoginContent(
    vModel: LoginModel,
    emailHint: String,
    passwordHint: String,
    forgotPasswordText: String,
    actionText: String
) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The four weighted spacers split the leftover height 2:1:1:2, so the logo, form and
        // button stay centred as a group; on a short screen with no space left they all shrink to
        // zero.
        Spacer(modifier = Modifier.weight(2f))
        Image(
            painter = painterResource(id = R.drawable.logo_color),
            contentDescription = stringResource(id = R.string.app_name)
        )
        Spacer(modifier = Modifier.weight(1f))


        GdpFormField(
            text = vModel.email.value,
            hint = emailHint,
            iconResId = R.drawable.icon_mail,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Email,
            keyboardActions = KeyboardActions(onNext = {
                focusManager.moveFocus(FocusDirection.Next)
            }),
            onValueChanged = { vModel.email.value = it },
        )
        GdpFormField(
            text = vModel.password.value,
            hint = passwordHint,
            iconResId = R.drawable.icon_contrasenya,
            isPassword = true,
            imeAction = ImeAction.Go,
            keyboardType = KeyboardType.Password,
            keyboardActions = KeyboardActions(onGo = {
                focusManager.clearFocus(true)
            }),
            onValueChanged = { vModel.password.value = it },
        )

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = forgotPasswordText,
                modifier = Modifier
                    .padding(vertical = 6.dp, horizontal = 0.dp)
                    .clickable {
                        // Starting an activity from a Compose context works here because
                        // LocalContext is the hosting activity; from a non-activity context
                        // startActivity would need FLAG_ACTIVITY_NEW_TASK.
                        val intent = Intent(context, RecoverPasswordActivity::class.java)
                        context.startActivity(intent, null)
                    },
                color = gdpMarineBlue,
                fontSize = 12.sp
            )
        }

        Spacer(modifier = Modifier.weight(1f))
        GdpLoadingButton(
            actionText,
            modifier = Modifier.fillMaxWidth(0.8f),
            isLoading = vModel.isLoading.value,
            onClick = { vModel.doLogin() }
        )
        Spacer(modifier = Modifier.weight(2f))
    }
}

@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
    GarciaDePouTheme {
        // The preview builds a fresh LoginModel, so it shows empty fields and no loading.
        LoginContent(vModel = LoginModel(), "Hint email", "Hint password", "Olvidé la contraseña", "Entrar")
    }
}
