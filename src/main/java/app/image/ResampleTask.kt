/*
 * Downsizes an image whose recorded bounds exceed the target width or height. It rounds the
 * overshoot up to a whole sample factor, decodes at that reduced size, applies any EXIF rotation,
 * and writes a JPEG at quality 90 to a new file from the app file store, returning its Uri. An
 * image already within the targets returns its original Uri and no copy is made. The options
 * passed in must already hold outWidth and outHeight, as a bounds-only decode fills them.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import core.model.error.ApiError
import app.call2.BaseCall
import app.di.AppComponents
import app.logging.Logger
import java.io.IOException
import kotlin.math.ceil
import kotlin.math.max

class ResampleTask(
    private val context: Context,
    private val framework: AppComponents,
    private val uri: Uri,
    private val options: BitmapFactory.Options,
    private val targetWidth: Int?,
    private val targetHeight: Int?,
    private val logger: Logger
): BaseCall<Uri, ApiError.Local>() {
    override fun performCall(onSuccess: (Uri) -> Unit, onError: (ApiError.Local) -> Unit) {
        // Determine whether we need to resample
        val scaleW = (targetWidth?.takeIf { it != 0 })?.let { options.outWidth / it.toFloat() } ?: 1.0f
        val scaleH = (targetHeight?.takeIf { it != 0 })?.let { options.outHeight / it.toFloat() } ?: 1.0f
        // The larger ratio wins so that both axes fit. For example, 4000x3000 against 1000x1000
        // gives 4.0 and 3.0, so the scale is 4.0. A null or zero target counts as 1.0.
        val scale = max(scaleW, scaleH)
        // A scale of 1 or less means the image already fits, so no file is written.
        if (scale > 1) {
            // If we need to resample, determine EXIF rotation
            val exifRotation = try {
                // Mirrored or undefined orientations map to null and are left unrotated. A null
                // stream or an IOException also gives null.
                when (context.contentResolver.openInputStream(uri)?.use { ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) }) {
                    ExifInterface.ORIENTATION_NORMAL -> 0
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> null
                }
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
            // Only a real rotation gets a matrix, so upright images skip the extra bitmap copy.
            val matrix = exifRotation?.takeIf { it != 0 }?.let {
                val result = Matrix()
                result.setRotate(it.toFloat())
                result
            }

            // Create new file and perform resample
            framework.fileStore.createFile(uri.lastPathSegment + ".resampled.jpg", Uri::class.java).onSuccess { newFile ->
                val resample = ceil(scale).toInt()
                // The scale is rounded up to a whole inSampleSize; for example, 4.2 becomes 5, so
                // 4200x2100 is logged as 840x420. The decoder may round the factor down to a power
                // of two, so the real output can be larger.
                val origWidth = options.outWidth
                val origHeight = options.outHeight
                // These shadow the constructor targets and feed only the log message.
                val targetWidth = origWidth / resample
                val targetHeight = origHeight / resample
                logger.verbose("Resampling image ${origWidth}x${origHeight} --> ${targetWidth}x${targetHeight} as $newFile")
                context.contentResolver.openInputStream(uri)?.use { input ->
                    val options = BitmapFactory.Options()
                    // Sampling while decoding keeps the full-resolution pixels out of memory.
                    options.inSampleSize = resample
                    var bitmap = BitmapFactory.decodeStream(input, null, options)
                    // A failed decode reports FileFailure, and return@onSuccess leaves this
                    // file-store callback without calling onSuccess.
                    if (bitmap == null) {
                        val error = IOException("Unable to decode image")
                        onError(ApiError.Local.FileFailure(error, error.javaClass.simpleName, error.toString()))
                        return@onSuccess
                    }
                    if (bitmap != null && matrix != null) {
                        // The rotated copy is built with filtering, and the sampled original is
                        // recycled at once to free its memory.
                        val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                        bitmap.recycle()
                        bitmap = rotatedBitmap
                    }
                    // The bitmap is written to the new file only when an output stream can be
                    // opened for it.
                    context.contentResolver.openOutputStream(newFile)?.use { output ->
                        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, output)
                        output.flush()
                    }
                    bitmap?.recycle()
                }
                onSuccess(newFile)
            }.onError { error ->
                onError(ApiError.Local.FileFailure(error, error.javaClass.simpleName, error.toString()))
            }.execute()
        } else {
            // Return existing file
            onSuccess(uri)
        }
    }

    override fun checkRetry(error: ApiError.Local, attempt: Int, callback: (Boolean) -> Unit) {
        // There's no automatic retry for image loading
        callback(false)
    }
}
