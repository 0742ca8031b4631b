/*
 * A no-argument callback that shows a confirmation dialog about deleting the cart. Only the
 * positive (yes) button calls emptyCart on the model. The negative (no) button is added without an
 * action of its own, so choosing it leaves the cart as it is.
 */
package com.alletia.gdp.activities

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.alletia.gdp.R
import com.alletia.skotlinextensions.negative
import com.alletia.skotlinextensions.positive

class BasketToolbarDeleteDialog(
    private val context: Context,
    private val viewModel: BasketModel,
) : () -> Unit {

    override fun invoke() {
        AlertDialog.Builder(context)
            .setMessage(R.string.cart_msg_deleteCart).positive(R.string.BYES) {
                viewModel.emptyCart()
            }
            .negative(R.string.BNO)
            .show()
    }
}
