/*
 * Switch callback that passes the filter's online modes, DatingMode.Date and the checked state to
 * updateFlags, then stores the result in a new filter copy.
 */
package app.filter

import app.config.DatingMode
import kotlin.jvm.internal.Lambda

internal class DateFilterToggle(private val viewModel: FilterViewModel): Lambda<Unit>(1), Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        viewModel.filter = viewModel.filter.run { copy(online = viewModel.updateFlags(online, DatingMode.Date, value)) }
    }
}
