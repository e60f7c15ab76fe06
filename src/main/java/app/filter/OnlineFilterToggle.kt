/*
 * Master switch for the online modes. It sets the Date and Now switch holders to its own state,
 * then sets the filter's online value to all three modes, or to null when unchecked.
 */
package app.filter

import app.config.DatingMode
import kotlin.jvm.internal.Lambda

internal class OnlineFilterToggle(private val viewModel: FilterViewModel): Lambda<Unit>(1), Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        viewModel.dateFilter.value = value
        viewModel.nowFilter.value = value
        viewModel.filter = viewModel.filter.copy(online = if (value) setOf(DatingMode.Online, DatingMode.Date, DatingMode.Now) else null)
    }
}
