/*
 * Displays the invoices of one selected year, with a year picker and pull-to-refresh. The activity
 * filters GdpInvoiceManager's invoice list by the view model's currentYear into the model's state
 * list, and InvouceHistoricContent shows that list sorted newest first. Picking a year or pulling
 * to refresh calls Datamanager.getProfileInvoices and raises the refreshing flag until its
 * callback returns. A failed call sets errorMessage and isError, which the activity shows as a
 * non-cancelable alert whose callback clears both.
 */
package com.alletia.gdp.activities.invoices

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.objects.GdpInvoiceManager
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.toString
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.scomposecomponents.components.simpleVerticalScrollbar
import java.util.Calendar

class InvoiceHistoricActivity : ComponentActivity() {

    /**
     * Obtained through viewModels(), so the year, list and error state outlive configuration
     * changes of this activity.
     */
    private val vModel: InvouceHistoricModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // remember keeps the reference read on first composition, and later recompositions
            // reuse it.
            val list = remember {GdpInvoiceManager.invoices}
            val invoices = vModel.invoices

            // Only the invoices of the selected year are shown
            invoices.clear()
            // This block reads vModel.currentYear, so changing the year recomposes it and refills
            // the list. An invoice is kept when its date formatted as "yyyy" equals that string
            // exactly.
            invoices.addAll(
                list.filter {
                    it.invoiceDateObject.toString("yyyy") == vModel.currentYear
                }
            )

            GarciaDePouTheme {
                // A surface container using the 'background' color from the theme
                Surface(color = MaterialTheme.colors.background) {
                    InvouceHistoricScreen()
                }
            }

            // Setting isError from a failed fetch recomposes this block and raises the dialog. The
            // callback resets both fields so the dialog is not raised again on later
            // recompositions.
            if (vModel.isError) {
                vModel.errorMessage.alertDialog(
                    context = this@InvoiceHistoricActivity,
                    cancelable = false
                ) {
                    vModel.isError = false
                    vModel.errorMessage = ""
                }
            }
        }
    }

    @Composable
    fun InvouceHistoricScreen() {
        // The home icon acts as back navigation. The trailing content is the shared cart button,
        // invoked with this scope as receiver.
        Scaffold(
            topBar = {
                GdpToolbar(
                    homeIcon = R.drawable.nav_back,
                    title = stringResource(R.string.orderHistory_titleInvoice),
                    onHomePressed = { onBackPressed() }) { InvoiceHistoricActivityComposables.cartButton.invoke(this) }
            }
        ) {
            InvouceHistoricContent(vModel)
        }
    }
}

@Composable
fun InvouceHistoricContent(vModel: InvouceHistoricModel) {

	val state = rememberLazyListState()

	// A new sorted copy is made on each recomposition, with the newest invoice date first.
	val invoices = vModel.invoices.sortedByDescending { it.invoiceDateObject }
	val context = LocalContext.current
	Column(modifier = Modifier,
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start
	) {
		// The year is shown as a number, or as -1 if currentYear does not parse. Tapping the
		// header opens the year picker.
		Text(text = stringResource(R.string.orderHistory_btn_year, vModel.currentYear.toIntOrNull() ?: -1),
			 Modifier
				 .fillMaxWidth()
				 .background(com.alletia.gdp.activities.ui.theme.gdpMarineBlue)
				 .clickable(onClick = {
					 // Lets the user pick the current year or one of the two previous ones
					 val yearNow = Calendar.getInstance().get(Calendar.YEAR)
					 val years = listOf(yearNow.toString(), (yearNow - 1).toString(), (yearNow - 2).toString())
					 AlertDialog
						 .Builder(context)
						 .setItems(years.toTypedArray()) { dialog, which ->
							 val year = years[which]
							 // The options are the calendar year Y, then Y-1 and Y-2, so which = 2
							 // picks Y-2. It is stored as a string in currentYear and passed as an
							 // int to the fetch.
							 val yearNumber = year.toIntOrNull() ?: Calendar.getInstance().get(Calendar.YEAR)
							 vModel.currentYear = years[which]
							 // Raised before the call, so the indicator shows and the empty
							 // message stays hidden until the callback lowers it.
							 vModel.swipeState.isRefreshing = true
							 // The callback only reports success, and on success nothing is done
							 // here.
							 Datamanager.getProfileInvoices(yearNumber) { success ->
								 vModel.swipeState.isRefreshing = false
								 if (!success) {
									 vModel.errorMessage = context.getString(R.string.defaultErrorMsg)
									 vModel.isError = true
								 }
							 }
						 }
						 .show()
				 })
				 .padding(vertical = 12.dp),
			 color = Color.White,
			 fontSize = 16.sp,
			 fontWeight = FontWeight.Bold,
			 textAlign = TextAlign.Center
		)
		// Pull-to-refresh reloads currentYear, or the calendar year if that does not parse, with
		// the same flag and error handling as the picker.
		SwipeRefresh(
			state = vModel.swipeState,
			onRefresh = {
				vModel.swipeState.isRefreshing = true
				val yearNumber = vModel.currentYear.toIntOrNull() ?: Calendar.getInstance().get(Calendar.YEAR)
				Datamanager.getProfileInvoices(yearNumber) { success ->
					vModel.swipeState.isRefreshing = false
					if (!success) {
						vModel.errorMessage = context.getString(R.string.defaultErrorMsg)
						vModel.isError = true
					}
				}
			},
			modifier = Modifier.fillMaxSize(),
			indicator = InvoiceHistoricActivityComposables.swipeRefreshIndicator
		) {
			// While a load runs with no invoices, an empty LazyColumn is shown instead, so only
			// the indicator is visible.
			if (!vModel.swipeState.isRefreshing && invoices.isEmpty()) {
				Box(
					modifier = Modifier.fillMaxSize(),
					contentAlignment = Alignment.Center
				) {
					Text(
						text = stringResource(id = R.string.orderHistory_msg_emptyInvoice),
						fontWeight = FontWeight.Bold,
						textAlign = TextAlign.Center,
						modifier = Modifier
							.fillMaxWidth()
							.padding(horizontal = 16.dp)
							)
				}
			} else {
				LazyColumn(modifier = Modifier
					.fillMaxSize()
					.simpleVerticalScrollbar(
						state = state,
						width = 4.dp,
						color = com.alletia.gdp.activities.ui.theme.gdpMarineBlue
					),
					state = state) {
					// Rows index into the sorted copy, and each invoice draws itself through
					// Draw().
					items(invoices.size) { position ->
						invoices[position].Draw()
					}
				}
			}
		}
	}
}

@Preview
@Composable
fun InvouceHistoricPreview() {
	// A fresh model has no invoices and is not refreshing, so the preview shows the empty message.
	InvouceHistoricContent(InvouceHistoricModel())
}
