package app.filter

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import love.magicmirror.R

internal class DistanceCaption(receiver: FilterViewModel):
    FunctionReferenceImpl(1, receiver, FilterViewModel::class.java, "distanceCaption", "distanceCaption(Ljava/lang/Integer;)Ljava/lang/String;", 0),
    Function1<Int?, String> {
    /**
     * A null distance means no upper limit and gets the "any" caption. A set value is formatted as
     * a maximum.
     */
    override fun invoke(distance: Int?): String {
        val viewModel = (this.receiver as FilterViewModel)
        return when {
            distance != null ->
                viewModel.interactor.downloads.formatString(R.string.filter_distance_at_most, viewModel.distanceUnits.formatDouble(distance))
            else ->
                viewModel.interactor.downloads.formatString(R.string.filter_distance_any)
        }
    }
}
