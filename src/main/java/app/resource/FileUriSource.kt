/*
 * Turns an existing file into a content Uri through FileProvider for the given authority. It
 * reports that Uri, or a UriCreateError when the provider rejects the file.
 */
package app.resource

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import app.call2.BaseCall
import app.logging.Logger
import app.resource.ResourceError.UriCreateError
import java.io.File

class FileUriSource(private val context: Context, private val file: File, private val authority: String,
                    private val logger: Logger): BaseCall<Uri, ResourceError>() {
    /**
     * Errors are never retried.
     */
    override fun checkRetry(error: ResourceError, attempt: Int, callback: (Boolean) -> Unit) = callback(false)

    override fun performCall(onSuccess: (Uri) -> Unit, onError: (ResourceError) -> Unit) {
        try {
            // getUriForFile throws IllegalArgumentException for files outside the provider's
            // configured paths, which lands in the catch below.
            FileProvider.getUriForFile(context, authority, file).apply {
                logger.verbose("Uri created for file: ${file.absolutePath}")
                onSuccess(this)
            }
        } catch (e: Throwable) { onError(UriCreateError(file, e)) }
    }
}
