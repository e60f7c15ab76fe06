package app.image.view

import app.binding.ValueHolder
import framework.viewmodel.adapter.image.ContentReportingImageView
import imageloading.ImageLoader

/**
 * Loads the image at the URL held in value into the view; a null value clears it. Each image that
 * arrives fades in over fadeDuration milliseconds, starting fadeDelay milliseconds after it is set.
 */
class ImageBinding(
    private val imageView: ContentReportingImageView,
    private val imageLoader: ImageLoader,
    private val fadeDuration: Long,
    private val cornerRadius: Int,
    private val fadeDelay: Long
) : ValueHolder<String?> {

    init {
        // The view calls this when its content changes; a running fade is cancelled first so two
        // never overlap.
        imageView.newContent = { hasContent ->
            imageView.animate().cancel()
            if (hasContent) {
                // It starts fully transparent, so the fade begins from nothing.
                imageView.alpha = 0f
                imageView.animate()
                    .alpha(1f)
                    .setStartDelay(fadeDelay)
                    .setDuration(fadeDuration)
                    .start()
            } else {
                // Cleared content is set back to full opacity, so a fade cut short leaves no
                // half-transparent view.
                imageView.alpha = 1f
            }
        }
    }

    override var value: String? = null
        set(url) {
            // The same URL again is not reloaded.
            if (url == field) {
                return
            }
            field = url
            imageLoader.load(imageView, url, cornerRadius = cornerRadius)
        }
}
