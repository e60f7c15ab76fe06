package app.album2

import app.destination.model.Location
import app.store.KeyedCacheWriter

/**
 * Ignores its input, marks the entry keyed to as selected, leaving a null entry null, then chains
 * CacheRemoveAction, which ends by calling callback.
 */
class CacheLoadAction(
    private val output: KeyedCacheWriter<String, Location>,
    private val to: String,
    private val callback: () -> Unit
) : (Location?) -> Unit {

    override fun invoke(
        input: Location?
    ) {
        output.updateEntry(
            to,
            { SetFlagTrueMapper(it) ?: it },
            CacheRemoveAction(output, to, callback)
        )
    }
}
