/*
 * Draws a labelled single-line text input in a bordered row, with an optional leading icon, an
 * optional trailing icon, a clear button and an error caption underneath. The caller owns the
 * text: the field shows `text` and sends every edit through onValueChange, including the empty
 * string from the clear button, so nothing changes on screen until the caller passes the new value
 * back. Focus is kept in local state and sets the border colour. With isShortcut set, gaining
 * focus works like a tap: after a short suspension the focus is cleared, the keyboard hidden and
 * onShortcutTriggered called; without it, onFocusGained runs instead.
 */
package com.alletia.gdp.composables

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.FormFieldBackgroundColor
import com.alletia.gdp.activities.ui.theme.FormFieldBorderColor
import com.alletia.gdp.activities.ui.theme.GdpGrey
import com.alletia.gdp.activities.ui.theme.GdpLightNavy
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fixed sample values; onValueChange ignores edits, so the preview text and its clear button never
 * change.
 */
@Preview
@Composable
fun GdpFormFieldPreview() {
    GdpFormField(
        hint = "Correu electrònic",
        text = "test@company.example",
        leftIcon = R.drawable.icon_mail,
        rightIcon = R.drawable.fletxa_dreta,
        showClear = true,
        onValueChange = {}
    )
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun GdpFormField(
    modifier: Modifier = Modifier,
    hint:String = "",
    text:String = "",
    leftIcon:Int=-1,
    rightIcon:Int=-1,
    isPassword:Boolean=false,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Default ,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None ,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    showClear:Boolean=true,
    isShortcut:Boolean=false,
    onShortcutTriggered: () -> Unit={},
    enabled: Boolean = true,
    onFocusGained: () -> Unit = {},
    textFieldModifier: Modifier? = null,
    error: String? = null,
    reserveLeftIconSpaceWhenMissing: Boolean = true,
    onValueChange: (String) -> Unit

) {

    // Read at composition time and used later inside the launched shortcut coroutine.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // The scope is bound to this composition, so a pending shortcut job is cancelled if the field
    // leaves the screen.
    val coroutineScope = rememberCoroutineScope()
    // Remembered so it survives recomposition; it stays false until the first focus event arrives.
    var focused by remember { mutableStateOf(false) }
    // One value in dp, used both as the outer vertical padding and as the end padding of the
    // trailing images.
    val PADDING = 6

    // The field's own width and padding come first and the caller's modifier is chained after
    // them, so the caller can add to them but not remove them.
    Row (
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = PADDING.dp)
            .then(modifier),
        verticalAlignment = Alignment.CenterVertically
    ){
        // Left icon and spacer
        if (leftIcon != -1) {
            // The hint doubles as the icon's content description; an icon value of -1 means no
            // icon.
            Image(
                painter = painterResource(id = leftIcon),
                contentDescription = hint,
                modifier = Modifier.size(32.dp),
                contentScale = ContentScale.Inside
            )
        } else if (reserveLeftIconSpaceWhenMissing) {
            // An empty 32 dp box takes the icon's place, so fields with and without icons line up
            // when stacked.
            Box(Modifier.size(32.dp))
        }
        // The 8 dp gap appears only when something fills the left slot; with no icon and no
        // reservation, the field starts at the row edge.
        if (leftIcon != -1 || reserveLeftIconSpaceWhenMissing) {
            Spacer(modifier = Modifier.width(8.dp))
        }

        // TextField and error column
        Column (
            modifier = Modifier
                .weight(1f),
        ) {
            // Border, background and Row for text field
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        width = 1.dp,
                        color = when {
                            // An error outranks focus, so a focused field with an error still
                            // shows a red border; an empty error string also counts as an error.
                            error != null -> Color.Red
                            focused -> GdpMarineBlue
                            else -> FormFieldBorderColor
                        }
                    )
                    .background(FormFieldBackgroundColor),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the input take the space left over after the fixed-size trailing
                // images.
                TextField(
                    value = text,
                    onValueChange = onValueChange,
                    modifier = Modifier
                        .weight(1f)
                        .then(textFieldModifier ?: Modifier)
                        .onFocusChanged {
                            Log.d("GdpFormField", "Focus changed: ${it.isFocused}, isShortcut[$isShortcut]")
                            if (it.isFocused) {
                                // A shortcut field treats focus as a click and never stays focused
                                // for typing.
                                if (isShortcut) {
                                    coroutineScope.launch {
                                        Log.d("GdpFormField", "Triggering shortcut")
                                        // Focus clearing and the callback run after a 32 ms
                                        // suspension, not directly inside this focus callback.
                                        delay(32)
                                        Log.d("GdpFormField", "Triggering shortcut << delay done")
                                        // Clearing focus fires this listener again with isFocused
                                        // false, which only resets the focused flag and launches
                                        // nothing more.
                                        focusManager.clearFocus(true)
                                        keyboardController?.hide()
                                        // Runs after focus is gone and the keyboard is hidden, so
                                        // the caller receives the action with no input still
                                        // active.
                                        onShortcutTriggered()
                                    }
                                } else {
                                    // Runs on every focus gain of a normal field, not only the
                                    // first one.
                                    onFocusGained()
                                }
                            }
                            // Set after the branch; for shortcut fields it is true for about 32
                            // ms, so the border briefly turns blue before it resets.
                            focused = it.isFocused
                        },
                    enabled = enabled,
                    singleLine = true,
                    colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = FormFieldBackgroundColor,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent,
                        placeholderColor = GdpMarineBlue
                    ),
                    label = { Text(text = hint, color = GdpGrey) },
                    visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = keyboardType,
                        imeAction = imeAction,
                        capitalization = capitalization
                    ),
                    keyboardActions = keyboardActions
                )
                // Decorative only: no click handler and an empty description.
                if (rightIcon != -1) {
                    Image(
                        painter = painterResource(id = rightIcon),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(end = PADDING.dp)
                            .size(20.dp),
                        colorFilter = ColorFilter.tint(GdpLightNavy)
                    )
                }
                // Shown only while there is text; a click sends "" to the caller, and the button
                // goes away once the caller passes the empty text back.
                if (showClear && text.isNotEmpty()) {
                    Image(
                        painter = painterResource(id = R.drawable.clear),
                        contentDescription = "Clear",
                        modifier = Modifier
                            .padding(end = PADDING.dp)
                            .clickable { onValueChange("") }
                            .size(20.dp),
                        colorFilter = ColorFilter.tint(GdpLightNavy)
                    )
                }
            }
            // Error text under the text field
            if (error != null) {
                // Rendered under the bordered row inside the same weighted column, so it lines up
                // with the input and not with the left icon.
                Text(
                    text = error,
                    color = Color.Red,
                    fontSize = 10.sp
                )
            }
        }

    }
}
