/*
 * Asks for fine location permission on the given activity and hands the granted flag to a
 * PermissionResultHandler.
 */
package app.eventflags

import app.permissions.RuntimePermission
import app.screen.main.MainActivity

class LocationPermissionRequester(val activity: MainActivity) : Function1<String, Unit> {

    override fun invoke(str: String) {
        RuntimePermission(this.activity, this.activity, "android.permission.ACCESS_FINE_LOCATION").request(PermissionResultHandler(this.activity))
    }

}
