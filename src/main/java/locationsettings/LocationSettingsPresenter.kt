/*
 * Drives the location settings screen. It subscribes to button clicks, list clicks, swipes and two
 * activity results, follows the device's location through the framework location API, and shows
 * the resolved city in the status text. A fix is held in lastLocation only when it beats the
 * previous one, and the GPS or manual flows turn coordinates into a stored location through a
 * remote lookup. Every subscription, plus the active location update request, is registered as a
 * destroy action, so destroying the presenter cancels them all.
 */
package locationsettings

import app.analytics.Analytics
import app.binding.Bindable
import app.bindable.IconView as Clickable
import app.binding.ValueHolder
import app.binding.ValueSink
import app.host.Bridge
import app.host.BaseBridge
import app.permissions.RuntimePermission as PermissionHandler
import app.ui.base.ErrorSink
import app.ui.fragment.DestroyableActions
import app.destination.model.Location
import location.LocationSource as LocationApi
import love.magicmirror.R
import kotlin.math.abs

/**
 * From the fragment's wiring: locationStore is the permission requester, locationUnavailable
 * launches system settings, and locationSelector launches the picker; each sink's observe delivers
 * that activity's result back here.
 */
class LocationSettingsPresenter(private val view: ErrorSink,
                                private val interactor: Bridge,
                                locationClick: Bindable<Location>,
                                updaters: Bindable<Location>,
                                gps: Clickable,
                                private val statusText: ValueHolder<String?>,
                                manual: Clickable,
                                private val locationStore: PermissionHandler,
                                private val locationUnavailable: ValueSink<Void?, Void?>,
                                private val locationSelector: ValueSink<LocationApi.LocationInfo?, LocationApi.LocationInfo?>) :
    DestroyableActions() {
    /**
     * Analytics events for this screen. The bridge must be a BaseBridge, or this cast throws
     * ClassCastException during construction.
     */
    private val locationState = (interactor as BaseBridge).downloads.network.LocationSettingsScreen()

    /**
     * Most recent accepted device fix: null until one arrives, and reset to null when permission
     * is missing or location is disabled.
     */
    private var lastLocation: LocationApi.LocationInfo? = null
    /**
     * Set by the location request callbacks and cleared on every received update;
     * useCurrentLocation consults them only when no fix is held.
     */
    private var permissionDenied = false
    private var locationDisabled = false
    /**
     * Cancels the active location update request; it is replaced on every refresh.
     */
    private var cancelCallback: (() -> Unit)? = null

    init {
        locationState.screen.track()

        addOnDestroyAction(gps.onClick { useCurrentLocation() })
        addOnDestroyAction(manual.onClick { selectManual() })
        addOnDestroyAction(locationClick.observe { selectLocation(it) })
        addOnDestroyAction(updaters.observe { location -> deleteLocation(location) })
        addOnDestroyAction(locationUnavailable.observe { refresh() })
        addOnDestroyAction(locationSelector.observe { locationSelected(it) })

        // Starts the first location request; the destroy action below cancels whichever request is
        // active at that moment.
        refresh()
        addOnDestroyAction {
            cancelCallback?.invoke()
            cancelCallback = null
        }
    }

    /**
     * Accepts a fix only if none is held, accuracy improved at least twofold, or either coordinate
     * moved more than 0.001 degrees. For example, an old accuracy of 40 against a new 20 gives 40
     * / 20 = 2, which passes.
     */
    private fun updateLocation(location: LocationApi.LocationInfo) {
        val currentLocation = lastLocation
        if (currentLocation == null ||
            currentLocation.accuracy / location.accuracy >= 2 ||
            abs(location.latitude - currentLocation.latitude) > 0.001 ||
            abs(location.longitude - currentLocation.longitude) > 0.001) {
            // Age is logged in seconds, so a fix 2500 ms old logs 2.5s.
            interactor.tracker.verbose(
                "More relevant location (accuracy ${location.accuracy}m, age ${(System.currentTimeMillis() - location.time) / 1000f}s) available.")

            // A fix at distance 100 or less from the held one is stored without a lookup. For a
            // first fix or a larger move, lastLocation changes only once the city lookup succeeds,
            // so a failed lookup keeps the old fix.
            val location1 = lastLocation
            if (location1 == null ||
                view.framework.locationApi.distanceBetween(location.latitude,
                                                           location.longitude,
                                                           location1.latitude,
                                                           location1.longitude) > 100.0) {
                // Significant change in location, geocode the location
                view.framework.remote.locations().lookupCity(location.latitude, location.longitude, null)
                    .onSuccess { locality ->
                        lastLocation = location
                        interactor.tracker.verbose("Resolved location: ${locality.fullText}")

                        lastLocation = location
                        // The status label changes only on successful city lookups; small moves
                        // keep the previous city text.
                        statusText.value = locality.fullText
                    }.execute(null)
            } else {
                // Not a significant change in location
                lastLocation = location
            }
        }
    }

    /**
     * Shows the waiting text, applies the cached last fix at once, then restarts the update
     * request. It runs at construction and again whenever the settings activity reports back.
     */
    fun refresh() {
        statusText.value = interactor.getString(R.string.location_settings_waiting_for_signal)

        val latestLocation = view.framework.locationApi.getLastLocation()
        if (latestLocation != null) {
            updateLocation(latestLocation)
        }

        // Cancelling first keeps a single request active when refresh runs again.
        cancelCallback?.invoke()
        // Missing permission or disabled location clears lastLocation, so the GPS button won't
        // resolve a stale fix and falls through to the matching flag.
        cancelCallback = view.framework.locationApi.requestUpdates(missingPermission = { permissionName ->
            interactor.tracker.verbose("Missing permission: $permissionName")
            lastLocation = null
            permissionDenied = true
            statusText.value = interactor.getString(R.string.location_settings_missing_permission)
        }, locationDisabled = {
            interactor.tracker.verbose("Location disabled.")
            lastLocation = null
            locationDisabled = true
            statusText.value = interactor.getString(R.string.location_settings_location_disabled)
        }, receivedLocationUpdate = { location ->
            locationDisabled = false
            permissionDenied = false
            if (location != null) {
                // A null update still clears both flags but leaves lastLocation unchanged.
                updateLocation(location)
            }
        })
    }

    /**
     * Resolves the held fix if there is one. Otherwise it opens location settings if location is
     * disabled, or requests permission if it was denied; disabled is checked first. With no fix
     * and neither flag set, only the start event is tracked.
     */
    private fun useCurrentLocation() {
        locationState.gps.start()
        val lastLocation = lastLocation
        if (lastLocation != null) {
            resolveLocation(lastLocation.latitude, lastLocation.longitude, locationState.gps)
        } else if (locationDisabled) {
            locationState.gps.track("location_disabled")
            // Launches system location settings; the result triggers refresh.
            locationUnavailable.accept(null)
        } else if (permissionDenied) {
            locationState.gps.track("permission_required")
            locationStore.request(PermissionCallback(this))
        }
    }

    /**
     * Opens the picker at the best known point: the held fix, else the refreshed user profile's
     * coordinates, else the first stored location. If none exists, null is passed and the picker
     * gets no coordinates.
     */
    private fun selectManual() {
        val lastLocation = lastLocation
        if (lastLocation != null) {
            locationSelector.accept(lastLocation)
        } else {
            view.framework.account.user().refresh { user ->
                val location = user?.profile?.location
                val latitude = location?.latitude
                val longitude = location?.longitude

                // Both coordinates are required; a profile with only one falls through to the
                // stored list.
                if (latitude != null && longitude != null) {
                    locationSelector.accept(LocationApi.LocationInfo(latitude, longitude))
                } else {
                    interactor.network.locations().store().getListEditor().observeAt(0) { location ->
                        locationSelector.accept(location?.let {
                            LocationApi.LocationInfo(it.latitude, it.longitude)
                        })
                    }
                }
            }
        }
    }

    /**
     * Tracks the attempt, asks the network to select this location by id, and records success with
     * the id. Errors go to analytics and to the view's error display through two chained handlers.
     */
    private fun selectLocation(location: Location) {
        locationState.selection.track(location.id)
        interactor.network.locations().select(location.id).onSuccess {
            locationState.selection.success(location.id)
        }.onError {
            locationState.selection.error(location.id, it)
        }.onError {
            view.error(it)
        }.execute()
    }

    /**
     * Same request pattern as selectLocation, triggered by a swipe in either direction.
     */
    private fun deleteLocation(location: Location) {
        locationState.deletion.track(location.id)
        interactor.network.locations().delete(location.id).onSuccess {
            locationState.deletion.success(location.id)
        }.onError {
            locationState.deletion.error(location.id, it)
        }.onError {
            view.error(it)
        }.execute()
    }

    /**
     * A null result, as from a cancelled picker, is ignored.
     */
    private fun locationSelected(location: LocationApi.LocationInfo?) {
        if (location != null) {
            interactor.tracker.verbose("Location selected manually: ${location.latitude}, ${location.longitude}")
            resolveLocation(location.latitude, location.longitude, locationState.manual)
        }
    }

    /**
     * Shared by the GPS and manual flows. The lookup turns coordinates into a Location; on success
     * the locations store is reset and the given event group records the new id, while a failure
     * records only an error event.
     */
    private fun resolveLocation(latitude: Double,
                                longitude: Double,
                                events: Analytics.SingleParamEvents<String>) {
        view.framework.remote.locations().lookupLocation(latitude, longitude, null).onSuccess { location: Location ->
            interactor.tracker.info("New location set: ${location.fullText}")
            interactor.network.locations().store().reset()
            events.success(location.id)
        }.onError {
            events.error(it)
        }.execute()
    }
}
