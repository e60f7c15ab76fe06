/*
 * Switch callback that passes the current position, BodyPosition.Bottom and the checked state to
 * updateTopFilter, then writes back a filter copy holding the result.
 */
package app.filter

import app.config.BodyPosition
import kotlin.jvm.internal.Lambda

internal class BottomPositionToggle(private val viewModel: FilterViewModel): Lambda<Unit>(1), Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        viewModel.filter = viewModel.filter.run { copy(position = viewModel.updateTopFilter(position, BodyPosition.Bottom, value)) }
    }
}
