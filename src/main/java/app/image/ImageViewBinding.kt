package app.image

import android.view.View
import android.widget.ImageView
import app.binding.BindableText
import app.binding.ValueSource
import app.state2.StateHolder
import app.ui2.ViewVisibility
import imageloading.ImageLoader

/**
 * Shows the image at the URL held in value, cropped to a circle or with rounded corners; a null
 * value clears the view. displayedUrl turns to the URL once its image is on screen.
 */
class ImageViewBinding(
    val imageView: ImageView,
    private val imageLoader: ImageLoader,
    private val circleCrop: Boolean = false,
    private val cornerRadius: Int = 0,
    hiddenVisibility: Int = View.GONE,
) : ViewVisibility(imageView, hiddenVisibility), BindableText<String?> {

    /**
     * It starts null because nothing has been shown yet.
     */
    private val displayed = StateHolder<String?>(null)

    val displayedUrl: ValueSource<String?> = displayed

    override var value: String? = null
        set(url) {
            // The same URL again neither reloads nor resets displayedUrl.
            if (url == field) {
                return
            }
            field = url
            // It is cleared before loading, so displayedUrl never names the old image while the
            // new one loads.
            displayed.value = null
            imageLoader.load(imageView, url, circleCrop, cornerRadius) { shown ->
                // A load that finishes after the value changed again is not reported.
                if (shown != null && shown == value) {
                    displayed.value = shown
                }
            }
        }
}
