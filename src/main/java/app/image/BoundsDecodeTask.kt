/*
 * Reads only an image's header dimensions from a content Uri into a BitmapFactory.Options and
 * passes it on, without loading any pixels; failures are never retried.
 */
package app.image

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import core.model.error.ApiError
import app.call2.BaseCall

class BoundsDecodeTask(private val context: Context, private val uri: Uri): BaseCall<BitmapFactory.Options, ApiError.Local>() {
    override fun performCall(onSuccess: (BitmapFactory.Options) -> Unit, onError: (ApiError.Local) -> Unit) {
        val result = BitmapFactory.Options()
        result.inJustDecodeBounds = true
        context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, result) }
        // Success is reported whether or not decoding found an image, so callers must check
        // outWidth and outHeight themselves.
        onSuccess(result)
    }

    override fun checkRetry(error: ApiError.Local, attempt: Int, callback: (Boolean) -> Unit) {
        // There's no automatic retry for image loading
        callback(false)
    }
}
