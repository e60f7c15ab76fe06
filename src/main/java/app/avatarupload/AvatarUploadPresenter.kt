/*
 * Runs the avatar upload screen: its init block tracks the open event, sets the starting
 * visibility and registers every click handler and observer with addOnDestroyAction. Tapping the
 * photo opens the picker, and photoSelected checks the URI and stores it in an AvatarState through
 * stateStore. ButtonStateRenderer then toggles the buttons and, for a photo without an avatarId,
 * reads and uploads it while reporting progress. A successful upload refreshes the user and resets
 * the state, while each failure clears the photo so it can be picked again. Confirming the skip
 * dialog clears uploadRequired and navigates to MainRoute.
 */
package app.avatarupload

import android.net.Uri
import app.account.AvatarState
import app.binding.Refreshable
import app.binding.ValueHolder
import app.binding.ValueSink
import app.host.Bridge
import app.navigation2.MainRoute
import app.ui.base.ErrorSink
import app.binding.BindableText
import ui.binding.ClickSource
import app.bindable.IconView
import app.ui.fragment.DestroyableActions
import core.model.error.ApiError
import app.resource.ResourceError as StorageError
import app.web.openUrl

class AvatarUploadPresenter(
  private val session: ErrorSink,
  private val interactor: Bridge,
  private val avatarUrl: ValueHolder<String?>,
  private val photoView: IconView,
  private val submitButton: IconView,
  private val skipButton: IconView,
  private val skipDialog: Refreshable<Boolean>,
  private val moderationPolicy: ClickSource,
  private val photoPicker: Refreshable<Uri?>,
  private val progress: BindableText<Float?>,
  private val invalidImageDialog: ValueSink<ApiError, Boolean>
) : DestroyableActions() {
  private val events = interactor.analytics().AvatarScreen()
  private val stateStore = interactor.createStore<AvatarState>()
  /**
   * Holds the moderation policy URL taken from config; while it is null, the policy link stays
   * hidden and clicks on it do nothing.
   */
  private var photoUrl: String? = null

  init {
    events.opened.track()
    submitButton.visible = false
    // Hides the progress indicator and enables the photo view before any handler can fire.
    setProgress(null)
    moderationPolicy.visible = false

    addOnDestroyAction(moderationPolicy.setOnClick {
      events.skipCancelled.track()
      photoUrl?.also {
        openUrl(it, interactor.downloads)
      }
    })

    addOnDestroyAction(photoView.setOnClick(::selectPhoto))

    addOnDestroyAction(photoPicker.observe(::photoSelected))

    addOnDestroyAction(submitButton.setOnClick(::submit))

    skipButton.visible = true

    addOnDestroyAction(skipButton.setOnClick {
      skipDialog.refresh()
    })

    addOnDestroyAction(skipDialog.observe {
      if (it) {
        // Navigation happens inside the update callback, so it follows the state change that
        // clears uploadRequired.
        stateStore.updateState({ copy(uploadRequired = false) }) {
          events.completed.track()
          interactor.downloads.navigate(MainRoute)
        }
      }
    })

    addOnDestroyAction(moderationPolicy.setOnClick {
      events.skipCancelled.track()
      photoUrl?.also {
        openUrl(it, interactor.downloads)
      }
    })

    // A missing config or policy leaves photoUrl null, which hides the policy link.
    interactor.observeConfig().refresh { config ->
      photoUrl = config?.policies?.moderationPolicyUrl
      moderationPolicy.visible = photoUrl != null
    }

    addOnDestroyAction(invalidImageDialog.observe {
      if (it) {
        photoPicker.refresh()
      }
    })
  }

  private fun selectPhoto() {
    events.photoPicker.track()
    photoPicker.refresh()
  }

  /**
   * A null URI means the picker was cancelled. Otherwise openUri checks the URI, and a failure is
   * tracked as "invalid-size" and passed to the invalid-image dialog.
   */
  private fun photoSelected(uri: Uri?) {
    if (uri != null) {
      interactor.tracker.log("New avatar selected for upload: $uri")
      interactor.network.uris
        .openUri(uri)
        .onSuccess {
          interactor.tracker.log("New avatar: $uri")
          events.photoPicker.success()
          // Setting the binding first shows the preview before the state update starts the upload.
          avatarUrl.value = uri.toString()

          stateStore.updateState(
            { copy(photo = uri.toString()) },
            ButtonStateRenderer()
          )
        }
        .onError {
          events.photoPicker.trackError("invalid-size")
          invalidImageDialog.accept(it)
        }
        .execute()
    } else {
      events.photoPicker.cancel()
    }
  }

  private fun submit() {
    events.submit.track()
    interactor.downloads.navigate(MainRoute)
  }

  private inner class ButtonStateRenderer : (AvatarState) -> Unit {
    override fun invoke(state: AvatarState) {
      val currentSubmitVisibility = submitButton.visible
      // With uploadRequired false and no photo, submit is shown and skip hidden; once a photo is
      // set, submit is hidden and skip shown.
      submitButton.visible = !state.uploadRequired && state.photo == null
      skipButton.visible = !submitButton.visible  // Logs only real changes in submit visibility, not every render.
      if (submitButton.visible != currentSubmitVisibility) {
        if (submitButton.visible) {
          interactor.tracker.log("Enabling submit button.")
        } else {
          interactor.tracker.log("Disabling submit button.")
        }
      }
      val photo = state.photo
      // The avatarId check limits uploads to a photo that has not been uploaded yet. The success
      // path resets the state to AvatarState(false, null, null), so the next render starts no new
      // upload.
      if (photo != null && state.avatarId == null) {
        interactor.tracker.log("Uploading avatar: ${photo}")
        interactor.network.uris
          .readUri(Uri.parse(photo))
          .onSuccess {
            events.upload.track()
            interactor.diskLimits.uploadAvatar(it, ::uploadProgress)
              .onSuccess {
                it.profile.avatar?.id?.also {
                  interactor.tracker.info("Avatar uploaded (id: ${it})")
                  events.upload.success()
                  interactor.network.currentUser().refresh(true, false) { user ->
                    stateStore.updateState({ AvatarState(false, null, null) }, ButtonStateRenderer())
                  }
                } ?: run {
                  interactor.tracker.warn("No avatar id in successful upload response.")
                  events.upload.trackError("no-avatar-id")
                  stateStore.updateState(
                    { copy(photo = null, avatarId = null) },
                    ButtonStateRenderer()
                  )
                }
              }
              .onError(events.upload::error)
              .onError(::uploadError)
              .execute {
                setProgress(null)
              }
          }
          .onError(::uploadError)
          .execute()
      }
    }
  }

  /**
   * Converts bytes to a fraction, e.g. 512 of 2048 gives 0.25, and posts it to the main scheduler
   * so the views update there. A total of 0 gives NaN or Infinity from the float division.
   */
  private fun uploadProgress(uploaded: Long, total: Long) {
    session.framework.schedulers.mainScheduler.postNow {
      setProgress(uploaded.toFloat() / total.toFloat())
    }
  }

  /**
   * A read failure clears the photo but, unlike the ApiError overload, shows no dialog.
   */
  private fun uploadError(error: StorageError) {
    interactor.tracker.warn("Could not read avatar for upload: $error")
    stateStore.updateState(
      { copy(photo = null, avatarId = null) },
      ButtonStateRenderer()
    )
  }

  private fun uploadError(error: ApiError) {
    interactor.tracker.warn("Avatar upload failed: $error")
    stateStore.updateState(
      { copy(photo = null, avatarId = null) },
      ButtonStateRenderer()
    )
    // The dialog comes after the state reset, so a true result reopens the picker on a cleared
    // state.
    invalidImageDialog.accept(error)
  }

  /**
   * A null value hides the progress and enables the photo view; any number shows the progress and
   * disables the photo view, so no new photo can be picked while an upload runs.
   */
  private fun setProgress(progressValue: Float?) {
    progress.visible = progressValue != null
    progress.value = progressValue
    photoView.setEnabled(progressValue == null)
  }
}
