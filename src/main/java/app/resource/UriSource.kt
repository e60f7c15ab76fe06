/*
 * Resolves a URI to a local file. File-scheme URIs are used in place, and any other URI is copied
 * into a new file in app storage that is named after its last path segment. The copy is done by
 * CopyStreamAction, which reads context and uri through the internal fields.
 */
package app.resource

import android.content.Context
import android.net.Uri
import app.call2.BaseCall
import app.logging.Logger
import app.resource.ResourceError.CopyError
import app.resource.ResourceError.InvalidUriError
import app.resource.ResourceError.NotAFileError
import app.resource.ResourceError.NotReadableError
import java.io.File

class UriSource(context: Context, uri: Uri, private val name: String?, private val logger: Logger): BaseCall<File, ResourceError>() {
    /**
     * Internal so that CopyStreamAction can open the input stream for this URI.
     */
    internal val context: Context = context
    internal val uri: Uri = uri
    override fun checkRetry(error: ResourceError, attempt: Int, callback: (Boolean) -> Unit) = callback(false)

    override fun performCall(onSuccess: (File) -> Unit, onError: (ResourceError) -> Unit) {
        if (uri.scheme == "file") {
            val existing = uri.path?.let { File(it) }
            try {
                if (existing == null) onError(InvalidUriError(uri))
                else if (!existing.exists())
                    // A missing path is created empty through FileSource rather than rejected.
                    FileSource(existing, logger).onSuccess(onSuccess).onError(onError).execute()
                else if (existing.isDirectory) onError(NotAFileError(existing))
                else if (existing.canRead()) onSuccess(existing)
                else onError(NotReadableError(existing))
            } catch (e: Throwable) { onError(CopyError(uri, e)) }
            // File URIs never reach the copy path below.
            return
        }

        // File(it).name keeps only the final name component, dropping any directory parts.
        val segment = uri.lastPathSegment?.let { File(it).name }
        // Without a segment, the current time in milliseconds is used instead.
        val target = with("copy-${segment ?: System.currentTimeMillis()}") {
            // name acts as an extension: segment photo with name jpg gives copy-photo.jpg, while
            // segment a.jpg with name jpg stays copy-a.jpg.
            if (name.isNullOrEmpty() || endsWith(".$name")) this else "$this.$name"
        }
        // If a copy file with the same name exists, FileSource returns it and FileOutputStream
        // truncates it before the copy.
        FileSource(context, target, logger)
            .onSuccess(CopyStreamAction(this, onError, onSuccess))
            .onError(onError)
            .execute()
    }
}
