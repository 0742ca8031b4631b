package com.alletia.scomposecomponents.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Font sizes SAutoSizeText may use, from max down to min.
 */
data class FontSizeRange(
    val min: TextUnit,
    val max: TextUnit,
)

// Each layout that overflows retries 1 sp smaller.
private const val AUTO_SIZE_STEP = 1f

/**
 * One-line text that starts at fontSizeRange.max and shrinks until it fits; at fontSizeRange.min it
 * is ellipsized. Nothing is drawn until the size is settled, so the shrinking steps never show.
 */
@Composable
fun SAutoSizeText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    fontSizeRange: FontSizeRange = FontSizeRange(min = 10.sp, max = 16.sp),
) {
    var fontSize by remember(text, fontSizeRange) { mutableStateOf(fontSizeRange.max) }
    var readyToDraw by remember(text, fontSizeRange) { mutableStateOf(false) }

    Text(
        text = text,
        modifier = modifier.drawWithContent { if (readyToDraw) drawContent() },
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        textAlign = textAlign,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        onTextLayout = { result ->
            if (result.hasVisualOverflow && fontSize.value > fontSizeRange.min.value) {
                fontSize = (fontSize.value - AUTO_SIZE_STEP).coerceAtLeast(fontSizeRange.min.value).sp
            } else {
                readyToDraw = true
            }
        },
    )
}
