/*
 * Success step for a file call: it fills the prepared target with the bytes behind the source URI
 * and then reports that file, or reports a CopyError for any failure.
 */
package app.resource

import app.resource.ResourceError.CopyError
import java.io.File
import java.io.FileOutputStream

class CopyStreamAction(private val source: UriSource, private val onError: (ResourceError) -> Unit, private val onSuccess: (File) -> Unit): (File) -> Unit {
    override fun invoke(target: File) {
        try {
            // A null input stream skips the copy, so an empty file is reported as success; an
            // exception thrown by onSuccess is also caught and reported as a CopyError.
            source.context.contentResolver.openInputStream(source.uri).use { input ->
                FileOutputStream(target).use { output ->
                    input?.copyTo(output)
                    onSuccess(target)
                }
            }
        } catch (e: Throwable) { onError(CopyError(source.uri, e)) }
    }
}
