/*
 * Callback for a single-value slider. It converts the slider value to an Int and treats either end
 * as unlimited. The result goes into the view model's filter through the supplied setter, and the
 * caption holder is refreshed with the formatter's text.
 */
package app.filter

import app.binding.ValueHolder
import app.config.SearchPreferences
import convert.toNumber
import kotlin.jvm.internal.Lambda
import ui.binding.SingleSliderBinding

internal class RangeChangeListener(
        private val viewModel: FilterViewModel,
        private val applyRange: Function2<SearchPreferences, Int?, SearchPreferences>,
        private val captionState: ValueHolder<String>,
        private val formatter: Function1<Int?, String>,
        private val minValue: Int,
        private val maxValue: Int
): Lambda<Unit>(1), Function1<SingleSliderBinding.Value, Unit>  {

    override fun invoke(range: SingleSliderBinding.Value) {
        // toInt truncates, so a slider value of 12.7 becomes 12.
        val intValue = range.value.toNumber().toInt()
        // Values at or beyond either end of the slider mean "no limit"
        val value =
                if (intValue > minValue && intValue < maxValue) intValue
                else null
        // With minValue 0 and maxValue 100, slider values 0 and 100 store null and pass null to
        // the formatter, while 50 is stored as 50.
        viewModel.filter = applyRange(viewModel.filter, value)
        captionState.value = formatter(value)
    }
}
