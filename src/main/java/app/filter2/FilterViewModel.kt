/*
 * Holds the filter settings as an observable value persisted in shared preferences. Every emitted
 * settings value is turned into a map of search query parameters and pushed to paramsSink. Keys
 * for unset filters are left out.
 */
package app.filter2

import android.content.Context
import app.logging.Logger
import app.observable.ObservableValue
import types.TypeToken
import app.store.Box
import app.store.SharedPrefsPersist
import app.store.ValueHandle
import app.config.BodyPosition
import app.config.DatingMode
import app.config.SearchPreferences as FilterSettings

class FilterViewModel(
    context: Context,
    private val paramsSink: ValueHandle<Map<String, Any?>>,
    private val logger: Logger,
) : ObservableValue<FilterSettings>(
    initialValue = FilterSettings(),
    persist = SharedPrefsPersist(
        context,
        TypeToken(FilterSettings::class.java),
        logger,
    ),
    Box(FilterSettings()),
) {
    init {
        // Registered at construction, so each settings update rebuilds and republishes the map.
        subscribe(::updateFilterParams)
    }

    private fun updateFilterParams(settings: FilterSettings) {
        logger.info("Filter settings updated: $settings")
        // A fresh map each time, so no key from earlier settings lingers.
        val params = HashMap<String, Any?>()
        val keywordFilter = settings.keyword
        if (!keywordFilter.isNullOrEmpty()) {
            // With a keyword only the search key is sent
            params.setOrRemove("search_key", keywordFilter)

        } else {
            // An unticked photo filter omits the key rather than sending false.
            params.setOrRemove(
                key = "picture",
                value = if (settings.photo) true else null,
            )
            // Only a null or empty set drops this key; the selected constants' keys are sent
            // comma-joined.
            params.putEnumSet(
                key = "online_sign",
                keyClass = DatingMode::class.java,
                set = settings.online,
                clearWhenAll = false,
            )
            // Selecting every position drops the key as well, which matches leaving the filter
            // open.
            params.putEnumSet(
                key = "position",
                keyClass = BodyPosition::class.java,
                set = settings.position,
                clearWhenAll = true,
            )
            // A null pair removes both keys; a pair (18, 30) gives age_min 18 and age_max 30.
            params.putRange("age_min", "age_max", settings.age)
            params.putRange("height_min", "height_max", settings.height)
            params.putRange("weight_min", "weight_max", settings.weight)
            params.setOrRemove("distance", settings.distance)
            // The pair's first value goes to latitude and its second to longitude.
            params.putRange("latitude", "longitude", settings.location)
        }
        // Consumers get the whole map, replacing the previous one.
        paramsSink.setValue(params)
    }
}
