/*
 * Maps a location to its id for the fragment's item source.
 */
package locationsettings

import app.destination.model.Location

object LocationIdFunction : (Location) -> Any {
    override fun invoke(location: Location) = location.id
}
