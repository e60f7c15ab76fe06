package app.text

import android.widget.ImageView
import app.binding.ValueHolder
import app.media.Image
import imageloading.ImageLoader

/**
 * Shows a photo in two layers: the thumbnail at once in the lower view, and the original in the
 * upper view over it once it has loaded. A null image clears both.
 */
class MutableText(
    private val thumbnailView: ImageView,
    private val originalView: ImageView,
    private val imageLoader: ImageLoader,
) : ValueHolder<Image?> {

    override var value: Image? = null
        set(value) {
            // Setting the same image again does not reload either view.
            if (value == field) {
                return
            }
            field = value
            // Without a thumbnail the preview fills the lower view.
            imageLoader.load(thumbnailView, value?.thumbnail ?: value?.preview)
            imageLoader.load(originalView, value?.original)
        }
}
