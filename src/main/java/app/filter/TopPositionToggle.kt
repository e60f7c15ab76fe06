/*
 * Switch callback that passes the current position, BodyPosition.Top and the checked state to
 * updateTopFilter, then writes back the resulting filter copy.
 */
package app.filter

import app.config.BodyPosition
import kotlin.jvm.internal.Lambda

internal class TopPositionToggle(private val viewModel: FilterViewModel): Lambda<Unit>(1), Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        viewModel.filter = viewModel.filter.run { copy(position = viewModel.updateTopFilter(position, BodyPosition.Top, value)) }
    }
}
