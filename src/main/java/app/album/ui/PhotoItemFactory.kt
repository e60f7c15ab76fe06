/*
 * Builds a PhotoItemBinder for each thumbnail view. It looks up the photo and badge views, wraps
 * each badge in a ViewVisibility that uses GONE as its hidden state, and starts the sync icon
 * spinning. It then passes everything, with the fragment's viewModel as interactor, to
 * PhotoItemBinder. PhotoItemBinder casts manageImage to ImageViewBinding and the interactor to
 * BaseBridge, so both types here must keep matching those casts.
 */
package app.album.ui

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import app.image.ImageViewBinding
import app.ui.base.ErrorSink
import app.ui2.ViewVisibility
import app.media.Image
import love.magicmirror.R

/**
 * Creates instances of [PhotoItemBinder] to wrap each individual photo item
 * in a [RecyclerView].
 *
 * @property view Album fragment.
 * @property callbacks Provides the image loader for the thumbnails.
 */
class PhotoItemFactory(
    val view: AlbumFragment,
    val callbacks: ErrorSink
) : (View, Image) -> PhotoItemBinder {
    /**
     * The view parameter shadows the property, so this.view is the fragment and view is the item
     * layout.
     */
    override fun invoke(view: View, image: Image): PhotoItemBinder {
        val interactor = this.view.viewModel
        val photo = view.findViewById<ImageView>(R.id.photo)
        photo.isHorizontalFadingEdgeEnabled
        // The corner radius is read from a dimension resource and converted to pixels, and the
        // loader comes from the error sink's framework.
        val manageImage = ImageViewBinding(
            photo, callbacks.framework.imageLoader, cornerRadius = view.resources.getDimensionPixelSize(
                R.dimen.photo_manager_photo_corner_radius
            )
        )
        val reviews = view.findViewById<View>(R.id.avatar)
        val avatarBadge = ViewVisibility(reviews, View.GONE)
        val crop = view.findViewById<View>(R.id.cropped)
        val croppedBadge = ViewVisibility(crop, View.GONE)
        val pending = view.findViewById<View>(R.id.pending)
        val pendingBadge = ViewVisibility(pending, View.GONE)
        val denied = view.findViewById<View>(R.id.denied)
        val deniedBadge = ViewVisibility(denied, View.GONE)
        val local = view.findViewById<View>(R.id.local)
        // The rotation starts on every bind, even when the local badge ends up hidden.
        val activation = local.findViewById<View>(R.id.sync)
        activation.startAnimation(
            AnimationUtils.loadAnimation(activation.context, R.anim.infinite_rotation)
        )
        val localBadge = ViewVisibility(local, View.GONE)
        return PhotoItemBinder(
            interactor = interactor,
            image = image,
            manageImage = manageImage,
            avatarBadge = avatarBadge,
            croppedBadge = croppedBadge,
            pendingBadge = pendingBadge,
            deniedBadge = deniedBadge,
            localBadge = localBadge
        )
    }
}
