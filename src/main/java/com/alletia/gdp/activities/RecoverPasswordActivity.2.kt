package com.alletia.gdp.activities

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpFormField
import com.alletia.gdp.composables.GdpLoadingButton
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.objects.GdpAlertDialog

@Composable
fun RecoverPasswordContent(
    title: String,
    subtitle: String,
    emailHint: String,
    actionText: String,
    goBack: () -> Unit
) {
    // rememberSaveable keeps the typed email and the loading flag across rotation and process
    // recreation; plain remember would reset both to their initial values.
    var email by rememberSaveable { mutableStateOf("") }
    val context = LocalContext.current
    var isLoading by rememberSaveable { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The weights 2:1:1:2 share the leftover height, so the icon, texts and field keep their
        // relative spacing on any screen size.
        Spacer(modifier = Modifier.weight(2f))

        Image(
            painter = painterResource(id = R.drawable.pwd_recover),
            contentDescription = "Icon"
        )

        Spacer(modifier = Modifier.weight(1f))

        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            color = gdpMarineBlue,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Text(
            text = subtitle,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            color = gdpMarineBlue,
            fontSize = 18.sp,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.weight(1f))

        GdpFormField(
            modifier = Modifier.padding(horizontal = 16.dp),
            hint = emailHint,
            value = email,
            icon = R.drawable.icon_mail,
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Done,
            onValueChange = { email = it }
        )

        Spacer(modifier = Modifier.weight(2f))

        // fillMaxWidth(0.8f) limits the button to 80% of the column width.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .padding(bottom = 32.dp),
            contentAlignment = Alignment.TopStart
        ) {
            GdpLoadingButton(
                text = actionText,
                isLoading = isLoading,
                onClick = {
                    isLoading = true
                    Datamanager.recoverPassword(email) { success, message ->
                        isLoading = false
                        if (success) {
                            // On success, leave the screen once the dialog is dismissed
                            GdpAlertDialog(message, cancelable = false) { goBack() }.show(context)
                        } else {
                            // On failure the dialog can be dismissed freely and the user stays on
                            // this screen to retry with the same email.
                            GdpAlertDialog(message).show(context)
                        }
                    }
                },
            )
        }
    }
}

@Preview
@Composable
fun RecoverPasswordPreview() {
    // The Scaffold only frames the preview with a top bar; the composable itself draws no bar.
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(text = "Recover password") })
        }
    ) {
        RecoverPasswordContent(
            title = "Title",
            subtitle = "Subtitle",
            emailHint = "Email",
            actionText = "Send",
            goBack = {}
        )
    }
}
