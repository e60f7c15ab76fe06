/*
 * Merges several location event sources into one observable by subscribing a single callback to
 * each source.
 */
package locationsettings

import app.binding.Bindable
import app.destination.model.Location

class CompositeLocationUpdater(private val updaters: Array<Bindable<Location>>) : Bindable<Location> {
    override fun observe(update: (Location) -> Unit): () -> Unit {
        val actions = updaters.map { it.observe { location -> update(location) } }
        // The returned action cancels every subscription.
        return { actions.forEach { action -> action() } }
    }
}
