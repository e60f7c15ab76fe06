package app.resource

import app.call2.ApiCall
import java.io.File

/**
 * Supplies resources as calls that report ResourceError on failure.
 */
interface ResourceProvider {
    fun clear()
    fun <T: Any> create(name: String, type: Class<T>): ApiCall<T, ResourceError>
    fun resolve(uri: Any?, name: String?): ApiCall<File, ResourceError>
}
