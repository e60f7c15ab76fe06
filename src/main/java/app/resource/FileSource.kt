/*
 * Yields a readable file at a fixed path, and creates the file and any missing parent directories
 * when nothing exists there. performCall checks the path first, falls back to
 * ensureParentDirectory and then createNewFile, and every success passes through checkReadable.
 * Errors are reported through the onError callback, and retries are never requested.
 */
package app.resource

import android.content.Context
import app.call2.BaseCall
import app.logging.Logger
import app.resource.ResourceError.CreateFileError
import app.resource.ResourceError.LoadError
import app.resource.ResourceError.NoParentError
import app.resource.ResourceError.NotAFileError
import app.resource.ResourceError.NotReadableError
import app.resource.ResourceError.ParentCreateError
import app.resource.ResourceError.ParentNotDirectoryError
import java.io.File

class FileSource(private val file: File, private val logger: Logger): BaseCall<File, ResourceError>() {
    /**
     * Places the file under the app's external files directory; if that directory is null, File
     * treats name as a bare relative path.
     */
    constructor(context: Context, name: String, logger: Logger): this(File(context.getExternalFilesDir(null), name), logger)

    /**
     * No error is ever retried.
     */
    override fun checkRetry(error: ResourceError, attempt: Int, callback: (Boolean) -> Unit) = callback(false)

    override fun performCall(onSuccess: (File) -> Unit, onError: (ResourceError) -> Unit) {
        try {
            // An existing regular file is only checked, an existing non-file such as a directory
            // is rejected, and only a missing path is created.
            if (file.isFile) checkReadable(file, onSuccess, onError)
            else if (file.exists()) onError(NotAFileError(file))
            else ensureParentDirectory(file, {
                try {
                    // createNewFile returns false when the file already exists by then, which is
                    // reported as CreateFileError.
                    if (file.createNewFile()) checkReadable(file, onSuccess, onError)
                    else onError(CreateFileError(file))
                } catch(e: Throwable) { onError(CreateFileError(file, e)) }
            }, onError)
        } catch (e: Throwable) {
            // The failure is reported and then rethrown, so whoever runs the call also sees the
            // exception.
            onError(LoadError(file, e))
            throw e
        }
    }

    /**
     * Calls onReady only when the parent is already a directory or mkdirs creates it; every other
     * case ends in onError.
     */
    private fun ensureParentDirectory(file: File, onReady: () -> Unit, onError: (ResourceError) -> Unit) {
        try {
            val parent = file.parentFile
            // A null parent means the path has no directory part, for example a bare relative
            // name.
            if (parent == null) onError(NoParentError(file))
            else if (parent.isDirectory) onReady()
            else if (parent.exists()) onError(ParentNotDirectoryError(file))
            else if (parent.mkdirs()) {
                logger.info("Parent directory created: ${file.parentFile?.absolutePath}")
                onReady()
            } else onError(ParentCreateError(file))
        } catch(e: Throwable) { onError(ParentCreateError(file, e)) }
    }

    /**
     * Success requires read permission on the file; an exception thrown by onSuccess is caught and
     * reported as NotReadableError.
     */
    private fun checkReadable(file: File, onSuccess: (File) -> Unit, onError: (ResourceError) -> Unit) {
        try {
            if (file.canRead()) onSuccess(file)
            else onError(NotReadableError(file))
        } catch (e: Throwable) { onError(NotReadableError(file, e)) }
    }
}
