/*
 * A rounded search bar that either runs a search or, in shortcut mode, acts only as a tap target
 * that hands control to the caller. The text is owned by the caller: it passes value in and
 * receives every edit through onValueChange, including the empty string sent by the clear icon.
 * Submitting sets a local searching flag, which swaps the magnifier for a spinner until onSearch
 * calls the callback it was given. The same submit lambda is returned, so callers can start a
 * search from outside the bar.
 */
package com.alletia.gdp.composables

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GdpGrey
import com.alletia.gdp.activities.ui.theme.GdpLightNavy
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue

/**
 * Returns the submit lambda. Each composition makes a new one; every copy writes the same
 * remembered flag, but each calls the onSearch from the composition that built it.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun GdpSearchBar(
    modifier: Modifier = Modifier,
    extraModifier: Modifier = Modifier,
    value: String = "",
    hint: String = "",
    isShortcut: Boolean = false,
    showClear: Boolean = true,
    autoFocus: Boolean = false,
    onShortcutTriggered: () -> Unit = {},
    onSearch: (successCallback: () -> Unit) -> Unit = {},
    onValueChange: (value: String) -> Unit = {},
): () -> Unit {
    // Both are read during composition. The keyboard controller can be null, which is why every
    // use below goes through a safe call.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Not saved: a callback from before a configuration change can only clear the old state, so a
    // recreated composable starts without a spinner.
    val searching = remember { mutableStateOf(false) }
    // This is remembered so that the modifier on the field and the autoFocus effect refer to the
    // same requester.
    val focusRequester = remember { FocusRequester() }
    // The flag is set before onSearch runs. If onSearch calls the callback at once, the flag goes
    // true and then false within one call, so no spinner shows. If the callback is never called,
    // the spinner stays.
    val submit: () -> Unit = {
        searching.value = true
        onSearch { searching.value = false }
    }

    Row(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .border(
                width = 2.dp,
                color = GdpMarineBlue,
                shape = RoundedCornerShape(50)
            )
            .background(Color.White)
            .then(extraModifier),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the field all the row width left over after the clear icon and the
        // button.
        TextField(
            value = value,
            onValueChange = { input -> onValueChange(input) },
            modifier = Modifier
                .padding(start = 8.dp)
                .height(56.dp)
                .weight(1f)
                .onFocusChanged { state ->
                    if (state.isFocused && isShortcut) {
                        // In shortcut mode, focusing the field does not leave it in edit mode.
                        // After 32 ms, focus is force-cleared and onShortcutTriggered runs.
                        // Clearing focus fires this callback again with isFocused false, so it
                        // does not loop.
                        Handler(Looper.getMainLooper()).postDelayed({
                            focusManager.clearFocus(force = true)
                            onShortcutTriggered()
                        }, 32)
                    }
                }
                .focusRequester(focusRequester),
            readOnly = false,
            label = {
                Text(
                    text = hint,
                    color = GdpGrey
                )
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onAny = { focusManager.clearFocus(force = true); submit() }),
            singleLine = true,
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = Color.White,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                placeholderColor = GdpGrey,
            )
        )

        // The icon shows only while clearing is enabled and the caller's value is non-empty.
        // Tapping it sends "" upward, and the caller's new value is what hides the icon.
        if (showClear && value.isNotEmpty()) {
            Image(
                modifier = Modifier
                    .padding(end = 2.dp)
                    .clickable { onValueChange("") }
                    .size(20.dp),
                painter = painterResource(id = R.drawable.clear),
                contentDescription = "Clear",
                colorFilter = ColorFilter.tint(GdpLightNavy)
            )
        }

        // The keyboard is hidden first on both paths.
        IconButton(
            onClick = {
                keyboardController?.hide()
                if (isShortcut) {
                    // The shortcut path waits 64 ms, then clears focus, hides the keyboard again
                    // and triggers the shortcut. It never sets searching.
                    Handler(Looper.getMainLooper()).postDelayed({
                        focusManager.clearFocus(force = true)
                        keyboardController?.hide()
                        onShortcutTriggered()
                    }, 64)
                } else {
                    // Unlike the IME action, this path leaves focus where it is before it submits.
                    submit()
                }
            },
            modifier = Modifier
                .height(56.dp)
                .padding(start = 8.dp)
                .background(GdpMarineBlue)
                .padding(start = 12.dp, end = 16.dp),
        ) {
            // The spinner replaces the icon for as long as searching is true.
            if (searching.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            } else {
                Image(
                    modifier = Modifier.size(24.dp),
                    painter = painterResource(id = R.drawable.lupa),
                    contentDescription = "Search",
                    contentScale = ContentScale.Fit
                )
            }
        }
    }

    // The effect is keyed on Unit, so it runs once each time it enters composition. If autoFocus
    // later turns false, the effect leaves composition.
    if (autoFocus) {
        DisposableEffect(Unit) {
            // Focus is requested at once, and the keyboard is asked to show 160 ms later through a
            // main-looper post.
            focusRequester.requestFocus()
            Handler(Looper.getMainLooper()).postDelayed({
                keyboardController?.show()
            }, 160)
            onDispose { }
        }
    }

    // Calling this has the same effect as the button in non-shortcut mode: the spinner starts and
    // onSearch runs.
    return submit
}

@Composable
@ExperimentalComposeUiApi
@Preview(showBackground = true)
fun SearchBarPreview() {
    // A non-empty value makes the clear icon appear in the preview. With no search started, the
    // button shows the magnifier.
    GdpSearchBar(
        value = "papel",
        hint = "Código, producto o categoría",
        isShortcut = false,
        showClear = true,
        autoFocus = false,
    )
}
