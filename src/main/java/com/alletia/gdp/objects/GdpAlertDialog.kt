/*
 * Builds a one-button dialog from an inflated custom layout, showing an image, title, message and
 * button text. A null title or button text falls back to string resources. Tapping the button
 * dismisses the dialog before running the caller's action.
 */
package com.alletia.gdp.objects

import android.content.Context
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import com.alletia.gdp.R
import com.alletia.gdp.databinding.GdpDialogBinding
import com.alletia.skotlinextensions.setString

class GdpAlertDialog(
	private val message: String,
	@DrawableRes private val imageResource: Int = R.drawable.dialog_info,
	private val title: String? = null,
	private val actionText: String? = null,
	private val cancelable: Boolean = true,
	private val action: () -> Unit = {}
) {
	// Each call inflates a fresh layout and shows a new dialog, so two calls show two stacked
	// dialogs.
	fun show(context: Context) {
		val binding = GdpDialogBinding.inflate(LayoutInflater.from(context))
		binding.topImage.setImageResource(imageResource)
		binding.dialogTitle.setString(title ?: context.getString(R.string.dialog_info))
		binding.dialogMessage.setString(message)
		binding.dialogButton.setString(actionText ?: context.getString(R.string.dialog_ok))

		// The listener is attached after show() because it needs the returned dialog to dismiss
		// it.
		val dialog = AlertDialog.Builder(context).setView(binding.root).setCancelable(cancelable).show()

		binding.dialogButton.setOnClickListener {
			dialog.dismiss()
			action()
		}
	}
}
