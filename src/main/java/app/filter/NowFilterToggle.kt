/*
 * Switch callback that passes the filter's online modes, DatingMode.Now and the checked state to
 * updateFlags, then writes back the resulting filter copy.
 */
package app.filter

import app.config.DatingMode
import kotlin.jvm.internal.Lambda

internal class NowFilterToggle(private val viewModel: FilterViewModel): Lambda<Unit>(1), Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        viewModel.filter = viewModel.filter.run { copy(online = viewModel.updateFlags(online, DatingMode.Now, value)) }
    }
}
