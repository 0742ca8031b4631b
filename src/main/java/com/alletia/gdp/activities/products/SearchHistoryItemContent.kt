/*
 * Draws one row of the search history list. Tapping the row hides the soft keyboard, copies the
 * history entry into the view model's query and runs the search callback. A close button removes
 * the entry from saved search history. The entry's text sits between that button and a trailing
 * arrow icon.
 */
package com.alletia.gdp.activities.products

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.alletia.gdp.R
import com.alletia.gdp.objects.GdpPreferences

@OptIn(ExperimentalComposeUiApi::class)
class SearchHistoryItemContent(
    private val items: List<String>,
    private val keyboardController: SoftwareKeyboardController?,
    private val viewModel: ProductSearchModel,
    private val doSearch: () -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or items[index] throws IndexOutOfBoundsException.
        val item = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // The controller may be null, in which case hiding is skipped.
                    keyboardController?.hide()
                    // The query is set before doSearch runs, so the search uses this entry.
                    viewModel.query = item
                    doSearch()
                },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(
                onClick = { GdpPreferences.removeFromSearchHistory(item) }) {
                Image(
                    painter = painterResource(R.drawable.close_black),
                    contentDescription = "Delete $item",
                    modifier = Modifier.size(12.dp)
                )
            }
            Text(
                modifier = Modifier
                    .weight(weight = 1f, fill = false)
                    .height(IntrinsicSize.Max)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                text = item
            )
            Image(
                painter = painterResource(R.drawable.top_left_arrow),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 16.dp)
                    .size(20.dp),

                )
        }
    }
}
