/*
 * Compares two locations via equals for the fragment's item source.
 */
package locationsettings

import app.destination.model.Location

object LocationEqualityFunction : (Location, Location) -> Boolean {
    override fun invoke(item1: Location, item2: Location) = item1 == item2
}
