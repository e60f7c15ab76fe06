/*
 * Returns a copy of the preferences with only the age pair replaced, for the age slider.
 */
package app.filter

import app.config.SearchPreferences

object RangeFilterUpdater : (SearchPreferences, Pair<Int?, Int?>?) -> SearchPreferences {
    override fun invoke(filter: SearchPreferences, range: Pair<Int?, Int?>?): SearchPreferences = filter.copy(age = range)
}
