/*
 * Builds the location picker screen. Once the view exists, it wires the map, the search field with
 * its suggestion row layout, a SearchInputHolder on that same field and the submit button into a
 * LocationSelectorViewModel, and passes finishWithResult as its callback. When the callback fires,
 * the chosen coordinates go back to the host activity as a RESULT_OK intent, and the activity
 * finishes.
 */
package location.picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.keyboard.KeyboardVisibility as SearchInputHolder
import location.LocationSource.LocationInfo
import app.textfield.AutoCompleteBinding
import app.ui.base.BaseFragment
import ui.binding.ClickSource
import framework.viewmodel.adapter.map.MapViewAdapter
import love.magicmirror.R
import scheduler.Schedulers

class LocationSelectorFragment : BaseFragment<LocationInfo?>(R.layout.location_selector_fragment) {
    //-----------------------------------------------------------------------------------------
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        val viewState = createErrorSink(view)
        val interactor = viewModel
        val initial = args
        // The view model is handed to addDestroyable instead of being kept in a field, so nothing
        // in this fragment refers to it again.
        addDestroyable(
            LocationSelectorViewModel(
                viewState,
                interactor,
                initial,
                MapViewAdapter(view.findViewById(R.id.map), lifecycle),
                AutoCompleteBinding(
                    view.findViewById(R.id.search_input),
                    framework.schedulers.mainScheduler(),
                    R.layout.autocomplete_suggestion
                ),
                SearchInputHolder(view.findViewById(R.id.search_input)),
                ClickSource(view.findViewById(R.id.submit)),
                ::finishWithResult
            )
        )
    }

    private fun finishWithResult(latitude: Double, longitude: Double) {
        // activity is null when the fragment is not attached. In that case no result is set and
        // nothing finishes.
        val activity = (activity ?: return)
        val data = Intent()
        data.putExtra("latitude", latitude)
        data.putExtra("longitude", longitude)
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }
}
