/*
 * Builds the avatar upload screen by finding its views, wrapping them in bindings and click
 * sources, and handing them, along with the skip dialog, the invalid-image dialog and the photo
 * request, to an AvatarUploadPresenter that holds all the screen's behavior. The dialogs and photo
 * request are created with the fragment, so they exist before any view does. The presenter goes
 * into destroyableActions, which ties its teardown to the fragment's. SubmitButton adapts a plain
 * view to IconView and plays a pulse each time it goes from hidden to shown.
 */
package app.avatarupload

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import app.binding.Refreshable
import app.components.ui.progress.CircularProgressBar
import app.components.ui.progress.ProgressVisibility
import app.collections.ViewLists as ViewCollections
import app.di.AppComponents
import app.dialog.DialogBuilder
import app.dialog.InputBuilder
import app.interactor.PhotoRequest
import app.pulse.PulseAnimator
import app.ui.base.BaseFragment
import ui.binding.ClickSource
import app.bindable.IconView
import app.image.ImageViewBinding
import core.model.error.ApiError
import love.magicmirror.R

class AvatarUploadFragment : BaseFragment<Any>(R.layout.avatar_upload_fragment), PhotoRequest.Host {
  override val scope: AppComponents = super.framework

  /**
   * The accessor lambda maps a fragment back to this field, so PhotoRequest can reach the same
   * instance through the fragment; getRequest also exposes it through PhotoRequest.Host.
   */
  val photoRequest: PhotoRequest<AvatarUploadFragment> = PhotoRequest(scope, this) { it.photoRequest }

  override fun getRequest() = photoRequest

  /**
   * The presenter shows this dialog by refreshing it and acts only when its Boolean result is
   * true, which marks the upload as no longer required.
   */
  private val skipDialog: DialogBuilder<*> = DialogBuilder<AvatarUploadFragment>(this, R.style.Dialog) { it.skipDialog }.apply {
    titleFormat(R.string.avatar_upload_skip_dialog_title)
    messageFormat(R.string.avatar_upload_skip_dialog_message)
    positiveFormat(R.string.avatar_upload_skip_dialog_yes)
    negativeFormat(R.string.avatar_upload_skip_dialog_no)
  }

  /**
   * Shown with an ApiError, using its message as the title and description() as the body; the
   * presenter reopens the photo picker when the result is true.
   */
  private val invalidImageDialog: InputBuilder<AvatarUploadFragment, ApiError> =
    InputBuilder<AvatarUploadFragment, ApiError>(this, R.style.Dialog) { it.invalidImageDialog }.apply {
      title { it.message }
      message { it.description() }
      setNegativeText(R.string.image_reselect_confirm)
      setNeutralText(R.string.dialog_cancel)
    }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    PulseAnimator(this, view.findViewById<View>(R.id.add_photo)).start()
    val errorSink = view.createErrorSink()
    val viewModel = this.viewModel
    val avatarBinding = ImageViewBinding(
      imageView = view.findViewById<ImageView>(R.id.photo),
      imageLoader = scope.imageLoader,
      cornerRadius = view.resources.getDimensionPixelSize(R.dimen.register_corner_radius)
    )
    val submitButton = SubmitButton(view.findViewById<View>(R.id.submit_button))
    val skipButton = ClickSource(view.findViewById<View>(R.id.skip_button))
    val moderationPolicy = ClickSource(view.findViewById<View>(R.id.moderation_policy))
    val photoView = ClickSource(view.findViewById<View>(R.id.photo))
    val photoPicker: Refreshable<Uri?> = photoRequest.getResult()
    // The upload_background view is passed to the progress visibility together with the progress
    // bar.
    val progress: ProgressVisibility = ProgressVisibility(view.findViewById<CircularProgressBar>(R.id.upload_progress)).apply {
      setViews(ViewCollections.of<View>(view.findViewById<View>(R.id.upload_background)))
    }

    // The arguments are positional and must follow the presenter's constructor order, where
    // viewModel acts as the Bridge and avatarBinding as the ValueHolder for the picked URI.
    val presenter = AvatarUploadPresenter(
      errorSink,
      viewModel,
      avatarBinding,
      photoView,
      submitButton,
      skipButton,
      skipDialog,
      moderationPolicy,
      photoPicker,
      progress,
      invalidImageDialog
    )
    // Registering here makes the presenter's own destroy actions, its click handlers and
    // observers, run when the fragment's actions are destroyed.
    destroyableActions.add(presenter)
  }

  class SubmitButton(private val view: View) : IconView {
    private val buttonState = ClickSource(view)
    private val pulseAnimation: Animation = AnimationUtils.loadAnimation(view.context, R.anim.pulse)
    /**
     * Caches visibility, starting from the ClickSource's current state, so the setter can tell
     * real changes from repeated assignments.
     */
    private var shown: Boolean = buttonState.visible

    override var visible: Boolean
      get() = shown
      set(visible) {
      // Because of this check, setting true twice starts the pulse only once, on the
      // hidden-to-shown change.
      if (visible != shown) {
        shown = visible
        buttonState.visible = visible
        if (visible) {
          view.startAnimation(pulseAnimation)
        }
      }
    }

    override fun addListener(update: () -> Unit) = buttonState.addListener(update)

    fun getOnClick() = buttonState.onClick

    override fun acquireAll() = buttonState.acquireAll()

    override fun refresh() = buttonState.refresh()

    override fun setEnabled(enabled: Boolean) {
      buttonState.setEnabled(enabled)
      buttonState.updateEnabled()
    }
  }
}
