/*
 * Shows a welcome screen over a watermark image that sends the user to LoginActivity or
 * RegisterActivity. The activity sets the themed content, and WelcomeScreen builds a scaffold
 * whose body comes from WelcomeActivityLambdas. Each time the activity resumes, it closes itself
 * if GdpPreferences reports a login, so coming back logged in leaves this screen.
 */
package com.alletia.gdp.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.objects.GdpPreferences
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpBorderButton
import com.alletia.gdp.composables.GdpButton

class WelcomeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            GarciaDePouTheme {
                // A surface container using the 'background' color from the theme
                Surface(color = MaterialTheme.colors.background) {
                    WelcomeScreen()
                }
            }
        }
    }

    @Composable
    fun WelcomeScreen() {
        // The body shows the log-in and register buttons under a toolbar with only a back icon.
        Scaffold(topBar = {
            GdpActivityToolbar(
                homeIcon = R.drawable.nav_back,
                title = ""
            )
        }, content = WelcomeActivityLambdas.content)
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first start too, so an already logged-in user sees the activity close at
        // once.
        if (GdpPreferences.isLoggedIn())
            finish()
    }
}

@Composable
fun WelcomeContent() {

    val mContext = LocalContext.current

    // BottomStart pins the watermark to the bottom-left corner; the column, declared later, is
    // drawn over it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomStart
    ) {

        // A null description marks the image as decorative for accessibility services.
        Image(painterResource(R.drawable.marca_aigua), contentDescription = null)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 48.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Spacer weights 1, 2 and 1 split the column's leftover height: with 400dp free, 100dp
            // go above the login panel, 200dp between the panel and the register text, and 100dp
            // below the register button.
            Spacer(modifier = Modifier.weight(1f))

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(gdpMarineBlue)
                    .padding(horizontal = 16.dp, vertical = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // fillMaxWidth gives the text the whole panel width, so Center alignment centres
                // it even though the column aligns its children to the start.
                Text(
                    text = mContext.getString(R.string.welcome_lbl_login),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 32.dp)
                )

                // The welcome activity stays on the back stack; onResume finishes it when the user
                // returns logged in.
                GdpButton(text = mContext.getString(R.string.welcome_btn_login)) {
                    val loginIntent = Intent(mContext, LoginActivity::class.java)
                    mContext.startActivity(loginIntent)
                }
            }

            Spacer(modifier = Modifier.weight(2f))

            Text(
                text = mContext.getString(R.string.welcome_lbl_register),
                color = gdpMarineBlue,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
            )

            GdpBorderButton(
                text = mContext.getString(R.string.welcome_btn_register),
                modifier = Modifier.padding(
                    horizontal = 16.dp, vertical = 12.dp
                )
            ){
                // Opens RegisterActivity; the return path is the same onResume check as for login.
                val loginIntent = Intent(mContext, RegisterActivity::class.java)
                mContext.startActivity(loginIntent)
            }

            Spacer(modifier = Modifier.weight(1f))
        }
    }
}


@Preview(showBackground = true)
@Composable
fun WelcomePreview() {

    // WelcomeScreen is a member of the activity, so the preview builds the scaffold itself and
    // calls WelcomeContent directly, ignoring the content padding.
    Scaffold(
        topBar = WelcomeActivityLambdas.toolbar,
        content = { _ ->
            WelcomeContent()
        },
    )

}
