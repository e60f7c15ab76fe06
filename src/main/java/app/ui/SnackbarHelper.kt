/*
 * Shows at most one snackbar at a time on an anchor view, with an optional duration and colour
 * resources. Each show call replaces the current request. The request is displayed at once if the
 * anchor is attached; otherwise the attach listener displays it when the anchor attaches, and
 * detaching dismisses and clears it.
 */
package app.ui

import android.content.res.ColorStateList
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import app.contracts.Dismissible
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

class SnackbarHelper(
	private val anchorView: View,
	private val duration: Int? = null,
	@param:ColorRes private val backgroundColor: Int? = null,
	@param:ColorRes private val messageColor: Int? = null,
	@param:ColorRes private val actionColor: Int? = null,
) : Dismissible {

	init {
		anchorView.addOnAttachStateChangeListener(AttachListener(owner = this))
	}

	var currentRequest: SnackbarRequest? = null

	override fun show(
		message: String,
		actionText: String?,
		action: (() -> Unit)?,
	): () -> Unit {
		val request = SnackbarRequest(message, actionText, action)
		currentRequest?.dismiss()
		currentRequest = request
		if (anchorView.isAttachedToWindow) {
			request.showSnackbar()
		}
		// The returned callback acts only while this request is still current, so a stale callback
		// cannot dismiss a newer message.
		return {
			if (currentRequest === request) {
				request.dismiss()
				currentRequest = null
			}
		}
	}

	inner class SnackbarRequest(
		private val message: String,
		private val actionText: String?,
		private val action: (() -> Unit)?,
	) {

		var snackbar: Snackbar? = null

		fun dismiss() {
			snackbar?.dismiss()
			snackbar = null
		}

		fun showSnackbar() {
			// Dismisses any snackbar this request showed earlier, because the attach listener can
			// call this again after a reattach.
			snackbar?.dismiss()
			// A duration of 0 means the snackbar stays until dismissed
			val snackbarDuration = duration?.let { if (it == 0) BaseTransientBottomBar.LENGTH_INDEFINITE else it }
				?: BaseTransientBottomBar.LENGTH_LONG
			// A null duration means LENGTH_LONG. Colours are resolved from the anchor's resources
			// each time the snackbar is built.
			snackbar = Snackbar.make(anchorView, message, snackbarDuration)
				.apply {
					backgroundColor?.also {
						val backgroundColorStateList = ColorStateList.valueOf(ResourcesCompat.getColor(this@SnackbarHelper.anchorView.resources, it, null))
						view.backgroundTintList = backgroundColorStateList
					}
					messageColor?.also {
						setTextColor(ResourcesCompat.getColor(this@SnackbarHelper.anchorView.resources, it, null))
					}
					actionColor?.also {
						setActionTextColor(ResourcesCompat.getColor(this@SnackbarHelper.anchorView.resources, it, null))
					}
					if (actionText != null) {
						setAction(actionText) { action?.invoke() }
					}
				}
				.also(Snackbar::show)
		}
	}
}
