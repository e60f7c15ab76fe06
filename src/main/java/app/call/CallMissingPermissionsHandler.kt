package app.call

import app.control.RemotePermission

internal object CallMissingPermissionsHandler : (List<RemotePermission>) -> Unit {

    override fun invoke(permissions: List<RemotePermission>) {
        // Throws an IllegalStateException that lists the missing permissions.
        error("Missing permissions: ${permissions.joinToString()}")
    }
}
