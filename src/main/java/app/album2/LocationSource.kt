/*
 * Wraps the downloads API for locations and keeps the store's location cache in step with it.
 * loadCache fetches one location and binds the call's flow into the cache under its id. clearCache
 * runs a refresh whose before step clears selected on the entry at position 0. It then marks the
 * entry for locationId selected, and putAt places it at position 0. Only after that does it call
 * the step's input callback.
 */
package app.album2

import app.call2.ApiCall
import app.di.AppComponents
import core.model.error.ApiError
import app.host.ContentRepository
import app.host.bindFlow

/**
 * Location interactor: runs the location calls and keeps the location cache in step with them.
 */
class LocationSource(
    private val services: AppComponents
) : ContentRepository.Interactors.CacheSource {

    override fun loadCache(
        locationId: String
    ): ApiCall<*, ApiError> {
        val call = services.bridge.downloads()
            .fetch(locationId)
        call.bindFlow(
            services.store.locationCache()
                .cache(),
            locationId
        )
        return call
    }

    override fun cacheKeys() = services.store.locationCache()

    override fun clearCache(
        locationId: String
    ): ApiCall<*, ApiError> = services.store.locationCache()
        .cache()
        .run {
            services.bridge.downloads()
                .refresh(locationId)
                .before { input, output ->
                    updateAt(
                        0,
                        { SetFlagFalseMapper(it) ?: it },
                        CacheLoadAction(this, locationId, input)
                    )
                }
                .onSuccess {
                    // After a successful refresh a session observe call is built and executed at
                    // once.
                    services.store.session()
                        .observeFlag(true, false)
                        .execute()
                }
                .onError {
                    // Any refresh error clears the whole location cache, not only this id.
                    services.store.locationCache()
                        .clear()
                }
        }
}
