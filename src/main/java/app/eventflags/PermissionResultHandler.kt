/*
 * When permission is granted, requests a location, passing a new LocationPermissionRequester and
 * two empty callbacks; denial does nothing.
 */
package app.eventflags

import app.screen.main.MainActivity

class PermissionResultHandler(val activity: MainActivity) : Function1<Boolean, Unit> {

    override fun invoke(granted: Boolean) {
        if (granted) {
            this.activity.appComponents.locationApi.requestLocation(LocationPermissionRequester(this.activity), {}, {})
        }
    }

}
