/*
 * Builds the height caption from two optional bounds by choosing one of four strings. It uses the
 * between string when both bounds are set, at least or at most when only one is set, and the any
 * string when neither is. Bounds are formatted with formatCount from the view model's distance
 * units.
 */
package app.filter

import kotlin.jvm.internal.FunctionReferenceImpl
import love.magicmirror.R

internal class HeightCaption(private val receiver: FilterViewModel):
    Function2<Int?, Int?, String> {
    override fun invoke(min: Int?, max: Int?): String {
        val viewModel = (this.receiver as FilterViewModel)
        return when {
            min != null && max != null ->
                viewModel.interactor.downloads.formatString(R.string.filter_height_between, viewModel.distanceUnits.formatCount(min), viewModel.distanceUnits.formatCount(max))
            // Reached only when max is null, so min 170 with max null yields the at-least string
            // with 170.
            min != null ->
                viewModel.interactor.downloads.formatString(R.string.filter_height_at_least, viewModel.distanceUnits.formatCount(min))
            max != null ->
                viewModel.interactor.downloads.formatString(R.string.filter_height_at_most, viewModel.distanceUnits.formatCount(max))
            else ->
                viewModel.interactor.downloads.formatString(R.string.filter_height_any)
        }
    }
}
