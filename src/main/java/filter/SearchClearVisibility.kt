package filter

import android.view.View
import app.binding.ValueHolder
import app.ui2.ViewVisibility

/**
 * The clear button of the keyword search, shown while a search is active: value is whether it
 * shows.
 */
class SearchClearVisibility(view: View) : ViewVisibility(view), ValueHolder<Boolean> {
    override var value: Boolean
        get() = visible
        set(active) {
            // Setting the value shows or hides the button at once. Reading it reports the view's
            // current visibility.
            visible = active
        }
}
