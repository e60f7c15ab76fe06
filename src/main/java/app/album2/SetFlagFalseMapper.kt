package app.album2

import app.destination.model.Location

/**
 * Returns a copy with selected set to false; null stays null.
 */
object SetFlagFalseMapper : (Location?) -> Location? {

    override fun invoke(
        to: Location?
    ) = to?.copy(selected = false)
}
