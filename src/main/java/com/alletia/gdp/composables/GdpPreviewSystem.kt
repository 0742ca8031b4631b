package com.alletia.gdp.composables

import androidx.compose.ui.tooling.preview.Preview

/**
 * Preview inside the system UI (status and navigation bars), on a white background.
 */
@Preview(showSystemUi = true, showBackground = true)
annotation class GdpPreviewSystem
