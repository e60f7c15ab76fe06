/*
 * Runs the profile photo verification screen: picking a photo, checking it opens, uploading it
 * with progress, then finishing. Clicks on the placeholder or select button refresh requestPhoto,
 * whose emission reaches photoSelected, which opens the Uri and on success stores it and swaps the
 * select button for submit. Submit reads the stored Uri into a File and hands it to uploadPhoto,
 * whose success refreshes finishDialog, and that subscription calls onFinish. Errors go to the
 * image or the generic dialog, and every subscription is registered as a destroy action.
 */
package app.verifyprofile

import android.net.Uri
import app.binding.BindableText
import app.bindable.IconView
import app.host.Bridge
import core.model.error.ApiError
import java.io.File
import app.ui.fragment.DestroyableActions
import app.binding.Refreshable
import app.binding.ValueSink

internal class ProfileVerifyViewModel(
	private val interactor: Bridge,
	private val fileName: BindableText<String>,
	private val requestPhoto: Refreshable<Uri>,
	private val avatarProgress: BindableText<Float?>,
	private val placeholder: IconView,
	private val selectButton: IconView,
	private val submitButton: IconView,
	private val imageErrorDialog: ValueSink<ApiError.ImageError, Boolean>,
	private val errorDialog: ValueSink<ApiError, Boolean>,
	private val finishDialog: Refreshable<Boolean>,
	private val onFinish: () -> Unit
) : DestroyableActions() {
	/**
	 * Set only after openUri succeeds, so submit does nothing until a photo has opened.
	 */
	private var selectedPhoto: Uri? = null

	init {
		interactor.tracker.log("Profile verification init.")
		avatarProgress.visible = false
		avatarProgress.value = null
		submitButton.visible = false
		placeholder.onClick(::selectClicked).also { addOnDestroyAction(it) }
		selectButton.onClick(::selectClicked).also { addOnDestroyAction(it) }
		requestPhoto.subscribe(::photoSelected).also { addOnDestroyAction(it) }
		submitButton.onClick(::submitClicked).also { addOnDestroyAction(it) }
		// A true answer from the image error dialog reopens the picker. Any other answer leaves
		// the screen as it is.
		imageErrorDialog.observe {
			when (it) {
				true -> requestPhoto.refresh()
				else -> {}
			}
		}.also { addOnDestroyAction(it) }
		finishDialog.subscribe { onFinish() }.also { addOnDestroyAction(it) }
	}

	// Disables all controls and returns the action that undoes it.
	private fun disableControls(): () -> Unit {
		return listOf(
			placeholder.disable(),
			selectButton.disable(),
			submitButton.disable()
		).let { actions -> { for (action in actions) action() } }
	}

	private fun selectClicked() {
		interactor.tracker.log("Select photo")
		requestPhoto.refresh()
	}

	/**
	 * A null Uri means nothing was picked, so the screen is left unchanged.
	 */
	private fun photoSelected(uri: Uri?) {
		uri ?: return
		interactor.tracker.log("New photo selected: $uri")
		interactor.network.uris.openUri(uri)
			.onStart(::disableControls)
			.onSuccess {
				interactor.tracker.log("New avatar: $uri")
				selectedPhoto = uri
				fileName.value = "$uri"
				selectButton.visible = false
				submitButton.visible = true
			}
			.onError(::handleError)
			.execute()
	}

	private fun submitClicked() {
		interactor.tracker.log("Uploading photo")
		// Read failures are wrapped as an image error, with the exception class name as the
		// message, so they reach the reselect dialog.
		selectedPhoto?.let { uri ->
			interactor.network.uris.readUri(uri)
				.onStart(::disableControls)
				.onSuccess(::uploadPhoto)
				.onError { fileError ->
					handleError(
						ApiError.ImageError.Resource(
							error = fileError, message = fileError::class.java.simpleName, ""
						)
					)
				}
				.execute()
		}
	}

	private fun uploadPhoto(file: File) {
		interactor.network.writeFile(file, ::uploadProgress)
			.onStart(::disableControls)
			.onSuccess {
				finishDialog.refresh()
			}
			.onError(::handleError)
			.execute {
				avatarProgress.visible = false
				avatarProgress.value = null
			}
	}

	/**
	 * Posts the update through the main scheduler before touching the binding. For example, loaded
	 * 512 of total 1024 gives 0.5.
	 */
	private fun uploadProgress(loaded: Long, total: Long) {
		interactor.framework.schedulers.mainScheduler.postDelayed {
			loaded.toFloat().div(total).let {
				avatarProgress.visible = it != null
				avatarProgress.value = it
			}
		}
	}

	/**
	 * Image errors get the dialog that offers reselection. Every other ApiError gets the generic
	 * error dialog.
	 */
	private fun handleError(error: ApiError) = when (error) {
		is ApiError.ImageError -> imageErrorDialog.accept(error)
		else -> errorDialog.accept(error)
	}
}
