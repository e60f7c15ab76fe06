/*
 * Stateless setter that returns a copy of the search preferences with the height pair replaced;
 * the pair or either end may be null.
 */
package app.filter

import app.config.SearchPreferences
import kotlin.jvm.internal.Lambda

internal object HeightRangeSliderInit: Lambda<SearchPreferences>(2), Function2<SearchPreferences, Pair<Int?, Int?>?, SearchPreferences> {
    override fun invoke(sp: SearchPreferences, value: Pair<Int?, Int?>?) = sp.copy(height = value)
}
