/*
 * Sets up the search filter screen once its view exists. It looks up the toggle, slider and title
 * views by id, wraps them in bindings and passes them to a new FilterViewModel, which is
 * registered with addDestroyable. Alongside this, it loads the enums map and gives the three
 * body-position toggles their images from the sex_preference choices. The fragment's viewModel
 * serves both as the bridge handed to FilterViewModel and as the source of enums and number
 * formatters.
 */
package app.filter

import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import app.components.ui.toggle.SelectedToggleView
import app.components.ui.toggle.UnselectedToggleView
import app.model.Choice
import app.textfield.TextViewBinding
import app.ui.base.BaseFragment
import kotlin.math.roundToInt
import love.magicmirror.R
import ui.binding.ClickSource
import ui.binding.RangeSliderBinding
import ui.binding.SingleSliderBinding
import ui.binding.ToggleBinding

class FilterFragment : BaseFragment<Int>(R.layout.user_list_filter_fragment) {
    /**
     * Gives the selected and unselected views the same image, taken from the first choice whose
     * key matches; a null list or no match sets the image to null.
     */
    private fun bindToggle(view: View, @IdRes selectedId: Int, @IdRes unselectedId: Int, choices: List<Choice>?, key: String) {
        val url = choices?.firstOrNull { it.key == key }?.url
        view.findViewById<SelectedToggleView>(selectedId).let {
            it.image.value = url
        }
        view.findViewById<UnselectedToggleView>(unselectedId).let {
            it.image.value = url
        }
    }

    /**
     * Pairs the on and off views of one option into a ToggleBinding, which FilterViewModel
     * receives as a MutableValue<Boolean>.
     */
    fun createToggle(view: View, @IdRes onViewId: Int, @IdRes offViewId: Int): ToggleBinding =
        ToggleBinding(
            view.findViewById(onViewId),
            view.findViewById(offViewId)
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The three position toggles are bound again below by createToggle; this callback only
        // sets their images once enums are loaded.
        viewModel.enums.load { enums ->
            bindToggle(view, R.id.filter_top_selected, R.id.filter_top_unselected, enums["sex_preference"], "top")
            bindToggle(view, R.id.filter_versatile_selected, R.id.filter_versatile_unselected, enums["sex_preference"], "versatile")
            bindToggle(view, R.id.filter_bottom_selected, R.id.filter_bottom_unselected, enums["sex_preference"], "bottom")
        }

        // Each slider gets a label function for its thumb values: age is shown as a plain integer,
        // height goes through formatCount and weight through formatInt after rounding, and
        // distance goes through formatDouble. The submit click is wired inside FilterViewModel to
        // onBack, which calls the activity's onBackPressed.
        addDestroyable(
            FilterViewModel(
                interactor = viewModel,
                photoFilterState = createToggle(view, R.id.only_with_photo_selected, R.id.only_with_photo_unselected),
                onlineFilterState = createToggle(view, R.id.filter_online_selected, R.id.filter_online_unselected),
                dateFilterState = createToggle(view, R.id.filter_date_selected, R.id.filter_date_unselected),
                nowFilterState = createToggle(view, R.id.filter_now_selected, R.id.filter_now_unselected),
                topFilterState = createToggle(view, R.id.filter_top_selected, R.id.filter_top_unselected),
                versatileFilterState = createToggle(view, R.id.filter_versatile_selected, R.id.filter_versatile_unselected),
                bottomFilterState = createToggle(view, R.id.filter_bottom_selected, R.id.filter_bottom_unselected),
                ageRangeState = RangeSliderBinding(view.findViewById(R.id.age)) { it.toFloat().toInt().toString() },
                ageText = TextViewBinding(view.findViewById(R.id.age_title)),
                heightRangeState = RangeSliderBinding(view.findViewById(R.id.height)) { viewModel.downloads.formatter.formatCount(it.roundToInt()) },
                heightText = TextViewBinding(view.findViewById(R.id.height_title)),
                weightRangeState = RangeSliderBinding(view.findViewById(R.id.weight)) { viewModel.downloads.formatter.formatInt(it.roundToInt()) },
                weightText = TextViewBinding(view.findViewById(R.id.weight_title)),
                distanceRangeState = SingleSliderBinding(view.findViewById(R.id.distance), { viewModel.downloads.formatter.formatDouble(it.toDouble(), true) }, true),
                distanceText = TextViewBinding(view.findViewById(R.id.distance_title)),
                submit = ClickSource(view.findViewById(R.id.filter_submit)),
                onBack = { activity?.onBackPressed() }
            )
        )
    }

    companion object {
        /**
         * The fully qualified class name, used as a fragment tag.
         */
        val TAG: String = FilterFragment::class.java.name
    }
}
