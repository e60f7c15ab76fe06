package app.album2

import app.destination.model.Location
import app.store.KeyedCacheWriter

/**
 * Ignores its input and calls putAt on the cache with key to, position 0 and callback, which it
 * passes on untouched.
 */
class CacheRemoveAction(
    private val output: KeyedCacheWriter<String, Location>,
    private val to: String,
    private val callback: () -> Unit
) : (Location?) -> Unit {

    override fun invoke(
        input: Location?
    ) {
        output.putAt(
            to,
            0,
            callback
        )
    }
}
