/*
 * Hands out calls that yield files, either resolved from a URI or created by name in app storage.
 * resolve answers at once from the in-memory map when it holds the URI, and otherwise returns a
 * UriSource. create wraps a FileSource, and for Uri requests chains it into a FileUriSource
 * through RetryingCall.
 */
package app.resource

import android.content.Context
import android.net.Uri
import app.call2.ApiCall
import app.call2.FalseResultCallback
import app.call2.ImmediateCall
import app.call2.RetryingCall
import app.logging.Logger
import java.io.File

class CachingResourceProvider(private val context: Context, private val logger: Logger): ResourceProvider {
    private val uriCache = HashMap<Uri, File>()
    /**
     * Authority handed to FileProvider when a Uri is requested; it is the package name plus a
     * fixed suffix.
     */
    private val authority = context.packageName + ".framework.files"

    override fun clear() {}

    override fun resolve(uri: Any?, name: String?): ApiCall<File, ResourceError> {
        // On a map miss uri must be a non-null Uri or the cast throws; name only shapes the copied
        // file's name.
        return uriCache[uri]?.let { ImmediateCall.SuccessCall(it) } ?: UriSource(context, uri as Uri, name, logger)
    }

    override fun <T: Any> create(name: String, type: Class<T>): ApiCall<T, ResourceError> {
        val source = FileSource(context, name, logger)
        @Suppress("UNCHECKED_CAST")
        return when(type) {
            File::class.java -> source as ApiCall<T, ResourceError>
            // The lambda maps the File produced by source to a FileUriSource.
            Uri::class.java -> RetryingCall(source, { file: File ->
                FileUriSource(context, file, authority, logger)
            }, FalseResultCallback) as ApiCall<T, ResourceError>
            else -> throw IllegalArgumentException("Unsupported resource type: ${type.canonicalName}")
        }
    }
}
