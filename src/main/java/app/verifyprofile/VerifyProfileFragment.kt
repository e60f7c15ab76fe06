/*
 * Hosts the verification screen and builds the view model's inputs. The photo request and three
 * dialogs are fields, each given an initializer lambda that returns the field itself.
 * onViewCreated wraps the views in bindings and click sources, then builds and attaches a
 * ProfileVerifyViewModel that drives them. getLauncher and getRequest satisfy PhotoRequest.Host by
 * returning the same launcher and request the fields use.
 */
package app.verifyprofile

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.components.ui.progress.CircularProgressBar
import app.interactor.PhotoRequest
import app.ui.base.BaseFragment
import ui.binding.ClickSource
import core.model.error.ApiError
import app.dialog.DialogBuilder
import app.dialog.InputBuilder
import base.CallHost
import app.image.ImageViewBinding
import love.magicmirror.R
import app.components.ui.progress.ProgressVisibility as ProgressBinding

internal class VerifyProfileFragment : BaseFragment<Any>(R.layout.verify_profile_fragment), PhotoRequest.Host {
	private val launcher = activityLauncher
	private val photoRequest: PhotoRequest<VerifyProfileFragment> = PhotoRequest(launcher, this) { photoRequest }
	/**
	 * Titled by the error's own message. Its positive button is the reselect confirmation, which
	 * the view model treats as a request to pick again.
	 */
	private val imageErrorDialog: InputBuilder<VerifyProfileFragment, ApiError.ImageError> =
		InputBuilder(this, theme = R.style.Dialog, initializer = { imageErrorDialog }).apply {
			title { it.message }
			message { it.displayMessage() }
			positiveRes = R.string.image_reselect_confirm
			negativeRes = R.string.dialog_cancel
		}
	private val errorDialog: InputBuilder<VerifyProfileFragment, ApiError> =
		InputBuilder(this, theme = R.style.Dialog, initializer = { errorDialog }).apply {
			titleRes = R.string.dialog_error_title
			message { it.displayMessage() }
			positiveRes = R.string.dialog_ok
		}
	private val finishDialog: DialogBuilder<VerifyProfileFragment> =
		DialogBuilder(this, theme = R.style.Dialog, initializer = { finishDialog }).apply {
			titleRes = R.string.verify_profile_success_title
			messageRes = R.string.verify_profile_success_message
			positiveRes = R.string.dialog_ok
		}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// The base fragment's viewModel is what the screen's view model receives as its Bridge.
		val interactor = viewModel
		// The photo view is both the image target for the selected Uri and, below, the placeholder
		// click source.
		val fileName = ImageViewBinding(view.findViewById<ImageView>(R.id.photo), launcher.imageLoader)
		val placeholder = ClickSource(view.findViewById(R.id.photo), View.INVISIBLE)
		val selectButton = ClickSource(view.findViewById(R.id.select_photo), View.INVISIBLE)
		val requestPhoto = photoRequest.selectedUris()
		val avatarProgress = ProgressBinding(view.findViewById<CircularProgressBar>(R.id.upload_progress))
		// Ties the upload background to the progress binding, whose visibility the view model
		// toggles during upload.
		avatarProgress.linkViews(listOf(view.findViewById<View>(R.id.upload_background)))
		val submitButton = ClickSource(view.findViewById(R.id.submit), View.INVISIBLE)
		attachViewModel(
			ProfileVerifyViewModel(
				interactor = interactor,
				fileName = fileName,
				requestPhoto = requestPhoto,
				avatarProgress = avatarProgress,
				placeholder = placeholder,
				selectButton = selectButton,
				submitButton = submitButton,
				imageErrorDialog = imageErrorDialog,
				errorDialog = errorDialog,
				finishDialog = finishDialog,
				onFinish = { (activity as? CallHost)?.startCall(this@VerifyProfileFragment) }
			)
		)
	}

	override fun getLauncher() = launcher

	override fun getRequest(): PhotoRequest<VerifyProfileFragment> = photoRequest
}
