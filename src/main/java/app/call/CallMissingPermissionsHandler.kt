/*
 * Throws IllegalStateException naming the given permissions and never returns normally.
 */
package app.call

import app.permissions.RuntimePermission as RemotePermission

internal object CallMissingPermissionsHandler : (List<RemotePermission>) -> Unit {

    override fun invoke(permissions: List<RemotePermission>) {
        error("Missing permissions: ${permissions.joinToString()}")
    }
}
