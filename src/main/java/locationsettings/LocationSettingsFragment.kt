/*
 * Hosts the saved-locations screen. It builds a list of the account's locations with swipe
 * handling, then wires the list, the GPS and manual buttons, a status label, a fine-location
 * permission request and two activity contracts into a presenter. All wiring happens in
 * onViewCreated. Cleanup is tied to the view's lifetime: the adapter is detached on view
 * destruction, and the presenter is registered with addDestroyable so its subscriptions can be
 * released.
 */
package locationsettings

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import adapter.ItemAdapter
import source.ItemSource
import adapter.ItemLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.permissions.RuntimePermission as PermissionRequester
import app.binding.ValueHolder
import app.grid.RowSpacing
import app.logconfig.DefaultLogConfig
import app.swipe.SwipeAdapter
import app.textfield.TextViewBinding
import app.ui.base.BaseFragment
import ui.binding.ClickSource
import app.logging.LoggerFactory
import app.destination.model.Location
import love.magicmirror.R

class LocationSettingsFragment : BaseFragment<Any>(R.layout.location_settings_fragment) {
    private val logger = LoggerFactory.getLogger(DefaultLogConfig, LocationSettingsFragment::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val errorSink = createErrorSink(view)
        val framework = errorSink.framework

        // Items are keyed by id and compared by equality, and are fed from the account's location
        // list.
        val source = ItemSource<Location>(LocationIdFunction, LocationEqualityFunction, framework.account.locations())
        val layout = ItemLayout(layoutId = R.layout.location_settings_item, binder = LocationItemBinder)
        val itemAdapter = ItemAdapter(source, layout, null)

        val recyclerView = view.findViewById<RecyclerView>(R.id.locations)
        recyclerView.adapter = itemAdapter
        recyclerView.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        recyclerView.addItemDecoration(RowSpacing(view.context, R.dimen.user_item_small_list_spacing))
        // Detaches the adapter on view destruction so the RecyclerView no longer references it or
        // its source.
        runOnViewDestroy(AdapterClearAction(recyclerView))

        // Both swipe directions use delete layouts, and the presenter treats an event from either
        // direction as a deletion.
        val swipeAdapter = SwipeAdapter(view.context, source, R.layout.leftswipe_delete, R.layout.rightswipe_delete)
        itemAdapter.addAttachListener(swipeAdapter)

        // Fine location is the permission the presenter requests when it finds permission denied.
        val locationRequester = PermissionRequester(requireContext(), this, Manifest.permission.ACCESS_FINE_LOCATION)

        // Argument order must match the presenter constructor: selection-helper events become
        // location clicks, and the combined swipe events become deletions.
        val presenter =
            LocationSettingsPresenter(errorSink,
                                      viewModel,
                                      itemAdapter.selectionHelper,
                                      CompositeLocationUpdater(arrayOf(swipeAdapter.leftSwipeEvents,
                                                                       swipeAdapter.rightSwipeEvents)),
                                      ClickSource(view.findViewById<View>(R.id.gps)),
                                      TextViewBinding(view.findViewById<TextView>(R.id.gps_status)),
                                      ClickSource(view.findViewById<View>(R.id.manual)),
                                      locationRequester,
                                      LocationSettingsContract(this, requireContext(), logger),
                                      LocationSelectorContract(this, requireContext(), logger))
        addDestroyable(presenter)
    }

    /**
     * Holds a row's checked flag and mirrors each write onto the check image as a checked or
     * unchecked radio drawable.
     */
    class RadioButtonState(private val radioView: ImageView) : ValueHolder<Boolean> {
        /**
         * Starts false to match the unchecked drawable set in init.
         */
        private var checked = false
        override var value: Boolean
            get() = checked
            set(value) {
                checked = value
                // The drawable is set on every write, even when the value is unchanged.
                radioView.setImageResource(if (value) {
                    R.drawable.ic_radio_checked
                } else {
                    R.drawable.ic_radio_unchecked
                })
            }

        init {
            // Shows the unchecked drawable at construction, consistent with checked being false
            // before any write.
            radioView.setImageResource(R.drawable.ic_radio_unchecked)
        }
    }
}
