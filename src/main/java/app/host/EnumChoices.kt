package app.host

import app.model.Choice
import app.store.Cursor
import app.store.ValueHolder
import core.model.error.ApiError

/**
 * The choices of every enum profile property, by property key, loaded from the cache or the
 * server when first asked for.
 */
class EnumChoices(private val entries: Cursor<Map<String, List<Choice>>, ApiError>) {

    /**
     * Starts loading, unless the choices are held already, and gives the holder they arrive in.
     */
    fun load(): ValueHolder<Map<String, List<Choice>>> {
        // The result callback is empty; the refresh is started only so the holder gets filled.
        entries.refresh {}
        // The holder is returned at once, before the refresh started above may have finished.
        return entries.getValueHolder()
    }

    /**
     * Hands the choices to callback once they are loaded; a failed load never calls it.
     */
    fun load(callback: (Map<String, List<Choice>>) -> Unit) =
        entries.refresh { it?.let(callback) }
}
