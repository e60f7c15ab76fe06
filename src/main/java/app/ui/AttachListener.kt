/*
 * On attach, shows the helper's pending snackbar; on detach, dismisses it and clears it.
 */
package app.ui

import android.view.View

class AttachListener(
	private val owner: SnackbarHelper,
) : View.OnAttachStateChangeListener {

	override fun onViewAttachedToWindow(v: View) {
		owner.currentRequest?.showSnackbar()
	}

	override fun onViewDetachedFromWindow(v: View) {
		owner.currentRequest?.dismiss()
		owner.currentRequest = null
	}
}
