/*
 * Checks and downsizes a chosen image. It loads the app config, reads the image bounds with
 * BoundsDecodeTask, and rejects images that cannot be decoded or are too small, using a localized
 * error. Otherwise it hands off to ResampleTask, whose resulting Uri goes to onSuccess. The
 * autoRotate flag picks which limits apply: one square crop size (minCropSize and maxCropSize), or
 * separate width and height limits. Each step is asynchronous and runs the next one from its
 * success callback.
 */
package app.image

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import core.model.error.ApiError
import app.call2.BaseCall
import app.di.AppComponents
import app.logging.LoggerFactory
import love.magicmirror.R

/**
 * autoRotate selects the crop-size limits; false selects the width and height limits from the
 * image config.
 */
class ImageResampleLoader(val context: Context,
                          val framework: AppComponents,
                          val uri: Uri,
                          val autoRotate: Boolean): BaseCall<Uri, ApiError>() {
    /**
     * This logger is also handed to ResampleTask, so the resample messages appear under this
     * class.
     */
    private val logger = LoggerFactory.getLogger(framework.logConfig, ImageResampleLoader::class.java)

    /**
     * A null width or height means that axis has no limit. The ResampleTask's own errors go to
     * onError.
     */
    private fun resampleImage(uri: Uri, options: BitmapFactory.Options, width: Int?, height: Int?, onUri: (Uri) -> Unit, onError: (ApiError) -> Unit) {
        // A null limit prints as "null" here, for example "4000x3000 --> max 1080xnull".
        logger.verbose("Resampling image ${options.outWidth}x${options.outHeight} --> max ${width}x${height}")
        ResampleTask(context, framework, uri, options, width, height, logger).apply {
            onSuccess {
                logger.verbose("Image resample completed.")
            }
            onSuccess(onUri)
            onError(onError)
        }.execute()
    }


    /**
     * Fills the message's two placeholders with the required width and height, or "?" where a
     * limit is null.
     */
    private fun reportRecropTooSmall(width: Int?, height: Int?, callback: (ApiError) -> Unit) {
        val title = context.getString(R.string.crop_recrop_small_title)
        val message = String.format(context.getString(R.string.crop_recrop_small_message), width ?: "?", height ?: "?")
        callback(ApiError.Local.SmallCrop(title, message))
    }

    /**
     * Same as reportRecropTooSmall, but it yields SmallReselect with the reselect strings, so the
     * caller can tell which kind of limit failed.
     */
    private fun reportReselectTooSmall(width: Int?, height: Int?, callback: (ApiError) -> Unit) {
        val title = context.getString(R.string.image_reselect_small_title)
        val message = String.format(context.getString(R.string.image_reselect_small_message), width ?: "?", height ?: "?")
        callback(ApiError.Local.SmallReselect(title, message))
    }

    /**
     * Errors from the config stream, from the bounds decode or from the resample all end at the
     * same onError.
     */
    override fun performCall(onSuccess: (Uri) -> Unit, onError: (ApiError) -> Unit) {
        // Load the app config, then check and resample the image
        framework.configManager.appConfig().createStream().onSuccess { config ->
            val imageConfig = config.image

            // If auto-rotate, limit the resolution to the crop size
            if (autoRotate) {
                BoundsDecodeTask(context, uri).apply {
                    onSuccess { options ->
                        // Check for bad decode
                        if (options.outWidth <= 0 || options.outHeight <= 0) {
                            val title = context.getString(R.string.image_reselect_invalid_title)
                            val message = context.getString(R.string.image_reselect_invalid_message)
                            onError(ApiError.Local.InvalidImage(title, message))
                        }

                        // Check minimum size
                        else if (imageConfig?.minCropSize != null
                                && (options.outWidth < imageConfig.minCropSize
                                        || options.outHeight < imageConfig.minCropSize)) {
                            // A single side under minCropSize is enough to reject the image; for
                            // example, 300x800 fails against 400. Both placeholders get the same
                            // crop size.
                            reportRecropTooSmall(imageConfig.minCropSize, imageConfig.minCropSize, onError)
                        }

                        // Go ahead with the resampling
                        else {
                            // Both axes are capped by maxCropSize, so the longer side sets the
                            // scale in ResampleTask; a null maxCropSize leaves the image unscaled.
                            resampleImage(uri, options, imageConfig?.maxCropSize, imageConfig?.maxCropSize, onSuccess, onError)
                        }
                    }
                    // Failures of the bounds decode itself pass straight to the caller.
                    onError(onError)
                }.execute()
            }

            // Otherwise, limit the resolution to the maximum image size
            else {
                BoundsDecodeTask(context, uri).apply {
                    onSuccess { options ->
                        // Check for bad decode
                        if (options.outWidth <= 0 || options.outHeight <= 0) {
                            val title = context.getString(R.string.image_reselect_invalid_title)
                            val message = context.getString(R.string.image_reselect_invalid_message)
                            onError(ApiError.Local.InvalidImage(title, message))
                        }

                        // Check minimum size
                        else if ((imageConfig?.minWidth != null
                                        && options.outWidth < imageConfig.minWidth)
                                || (imageConfig?.minHeight != null
                                        && options.outHeight < imageConfig.minHeight)) {
                            // Each limit is checked only if it is set. If only minWidth is set,
                            // the height placeholder shows "?".
                            reportReselectTooSmall(imageConfig.minWidth, imageConfig.minHeight, onError)
                        }

                        // Go ahead with the resampling
                        else {
                            // Width and height are capped independently; ResampleTask uses the
                            // tighter of the two ratios.
                            resampleImage(uri, options, imageConfig?.maxWidth, imageConfig?.maxHeight, onSuccess, onError)
                        }
                    }
                    onError(onError)
                }.execute()
            }
        }.onError(onError).execute()
    }

    override fun checkRetry(error: ApiError, attempt: Int, callback: (Boolean) -> Unit) {
        // There's no automatic retry for image loading
        callback(false)
    }
}
