/*
 * Stateless setter that returns a copy of the search preferences with the distance replaced;
 * passing null clears it.
 */
package app.filter

import app.config.SearchPreferences
import kotlin.jvm.internal.Lambda

internal object DistanceSliderInit : Lambda<SearchPreferences>(2), Function2<SearchPreferences, Int?, SearchPreferences> {
    override fun invoke(sp: SearchPreferences, value: Int?) = sp.copy(distance = value)
}
