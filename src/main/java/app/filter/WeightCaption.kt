/*
 * Builds the weight caption from two optional bounds by choosing one of four strings. It uses the
 * between string when both bounds are set, at least or at most when only one is set, and the any
 * string when neither is. Bounds are formatted with formatInt from the view model's distance
 * units.
 */
package app.filter

import kotlin.jvm.internal.FunctionReferenceImpl
import love.magicmirror.R

internal class WeightCaption(private val receiver: FilterViewModel):
    Function2<Int?, Int?, String> {
    override fun invoke(min: Int?, max: Int?): String {
        val viewModel = (this.receiver as FilterViewModel)
        return when {
            min != null && max != null ->
                viewModel.interactor.downloads.formatString(R.string.filter_weight_between, viewModel.distanceUnits.formatInt(min), viewModel.distanceUnits.formatInt(max))
            // Reached only when max is null, so min 60 with max null yields the at-least string
            // with 60.
            min != null ->
                viewModel.interactor.downloads.formatString(R.string.filter_weight_at_least, viewModel.distanceUnits.formatInt(min))
            max != null ->
                viewModel.interactor.downloads.formatString(R.string.filter_weight_at_most, viewModel.distanceUnits.formatInt(max))
            else ->
                viewModel.interactor.downloads.formatString(R.string.filter_weight_any)
        }
    }
}
