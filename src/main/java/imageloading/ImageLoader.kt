package imageloading

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import app.logging.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

/**
 * Loads remote images through Glide, into image views or into callbacks.
 */
class ImageLoader(private val context: Context, private val logger: Logger) {

    /**
     * Shows the image at url in the view, cropped to a circle or with rounded corners; a null url
     * clears the view. onDisplayed hears the url once the image is shown, or null when it failed.
     */
    fun load(
        imageView: ImageView,
        url: String?,
        circleCrop: Boolean = false,
        cornerRadius: Int = 0,
        onDisplayed: ((String?) -> Unit)? = null,
    ) {
        // Glide.with(view) ties the request to the lifecycle of the view's host.
        val glide = Glide.with(imageView)
        if (url == null) {
            // Clearing cancels an earlier load into this view, so a late result cannot fill the
            // emptied view.
            glide.clear(imageView)
            imageView.setImageDrawable(null)
            return
        }
        glide.load(url)
            .apply(options(circleCrop, cornerRadius))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    logger.warn("Image load failed: %s", url, e)
                    onDisplayed?.invoke(null)
                    // Returning false lets Glide go on and update the view as usual. The listener
                    // only observes.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    onDisplayed?.invoke(url)
                    // Here false likewise lets Glide set the drawable itself.
                    return false
                }
            })
            .into(imageView)
    }

    /**
     * A target that loads images as type (a Bitmap, a File, ...) and passes each one, or null on
     * failure, to the callback given with the url; width and height, when given, size the result.
     */
    fun <T : Any> callbackTarget(
        type: Class<T>,
        width: Int?,
        height: Int?,
        circleCrop: Boolean
    ): ImageTarget<(T?) -> Unit> = object : ImageTarget<(T?) -> Unit> {
        override fun load(url: String, callback: (T?) -> Unit) {
            var request: RequestBuilder<T> = Glide.with(context).`as`(type).load(url)
                .apply(options(circleCrop, 0))
            // Both sizes are needed. With either one missing, the CustomTarget asks for the
            // original size.
            if (width != null && height != null) {
                request = request.override(width, height)
            }
            request.into(object : CustomTarget<T>() {
                override fun onResourceReady(resource: T, transition: Transition<in T>?) {
                    callback(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    logger.warn("Image load failed: %s", url)
                    callback(null)
                }

                // The resource is passed to the callback and not kept here, so nothing is dropped
                // when Glide clears it.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
    }

    /**
     * A full-size target like the one above without resizing or circle crop, that passes only
     * loaded images to the callback: a failed load calls nothing.
     */
    fun <T : Any> callbackTarget(type: Class<T>): ImageTarget<(T) -> Unit> = object : ImageTarget<(T) -> Unit> {
        override fun load(url: String, callback: (T) -> Unit) {
            // Failed loads yield null, which is filtered out, so this callback never runs for
            // them.
            callbackTarget(type, null, null, false).load(url) { it?.let(callback) }
        }
    }

    /**
     * Empties Glide's disk cache on [scheduler]'s thread, then its memory cache on the main thread,
     * and then calls [onComplete].
     */
    fun clear(scheduler: (() -> Unit) -> Unit, onComplete: () -> Unit) {
        val glide = Glide.get(context)
        // Glide wants clearDiskCache off the main thread and clearMemory on it, hence the post
        // back before onComplete.
        scheduler {
            glide.clearDiskCache()
            Handler(Looper.getMainLooper()).post {
                glide.clearMemory()
                onComplete()
            }
        }
    }

    /**
     * circleCrop wins over cornerRadius. A radius of 0 or less means no transform, e.g. (false, 0)
     * gives plain options.
     */
    private fun options(circleCrop: Boolean, cornerRadius: Int): RequestOptions = when {
        circleCrop -> RequestOptions.circleCropTransform()
        cornerRadius > 0 -> RequestOptions().transform(CenterCrop(), RoundedCorners(cornerRadius))
        else -> RequestOptions()
    }
}
