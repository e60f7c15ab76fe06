/*
 * Contract for obtaining files as calls: create makes a named resource of a requested type,
 * resolve turns a URI into a local file, and the two defaults forward to them.
 */
package app.resource

import app.call2.ApiCall
import java.io.File

interface ResourceProvider {
    fun clear()
    fun <T: Any> create(name: String, type: Class<T>): ApiCall<T, ResourceError>
    fun resolve(uri: Any?, name: String?): ApiCall<File, ResourceError>
    /**
     * Same as [resolve].
     */
    fun toFile(uri: Any?, name: String?): ApiCall<File, ResourceError> = resolve(uri, name)
    /**
     * Same as [create].
     */
    fun <T: Any> createFile(name: String, type: Class<T>): ApiCall<T, ResourceError> = create(name, type)
}
