/*
 * Turns a distance limit into the distance slider caption. A number is formatted with the view
 * model's distance units into the at-most string, while null gives the any-distance string.
 */
package app.filter

import kotlin.jvm.internal.FunctionReferenceImpl
import love.magicmirror.R

internal class DistanceCaption(private val receiver: FilterViewModel):
    Function1<Int?, String> {
    override fun invoke(distance: Int?): String {
        val viewModel = (this.receiver as FilterViewModel)
        return when {
            // The Int is widened before formatting, so 25 reaches formatDouble as 25.0.
            distance != null ->
                viewModel.interactor.downloads.formatString(R.string.filter_distance_at_most, viewModel.distanceUnits.formatDouble(distance.toDouble()))
            else ->
                viewModel.interactor.downloads.formatString(R.string.filter_distance_any)
        }
    }
}
