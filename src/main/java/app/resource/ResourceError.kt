/*
 * Sealed set of failures for file and URI resources, so a when over them can be exhaustive. Only
 * InvalidUriError and CopyError keep a readable property, uri, and every other variant keeps
 * neither its file nor its cause.
 */
package app.resource

import java.io.File

sealed interface ResourceError {
    class NotAFileError(file: File, cause: Throwable? = null) : ResourceError
    class NoParentError(file: File, cause: Throwable? = null) : ResourceError
    class NotReadableError(file: File, cause: Throwable? = null) : ResourceError
    class ParentNotDirectoryError(file: File, cause: Throwable? = null) : ResourceError
    class ParentCreateError(file: File, cause: Throwable? = null) : ResourceError
    class CreateFileError(file: File, cause: Throwable? = null) : ResourceError
    class InvalidUriError(val uri: Any, cause: Throwable? = null) : ResourceError
    /**
     * Unlike the first seven variants, the last three require the cause argument, though it may be
     * null.
     */
    class CopyError(val uri: Any, cause: Throwable?) : ResourceError
    class UriCreateError(file: File, cause: Throwable?) : ResourceError
    class LoadError(file: File, cause: Throwable?) : ResourceError
}
