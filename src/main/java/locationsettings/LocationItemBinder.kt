/*
 * Builds a LocationRow for one list item view, pairing the location with text bindings for its
 * title and description views and a radio-style state holder for its check image.
 */
package locationsettings

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.destination.model.Location
import app.textfield.TextViewBinding
import love.magicmirror.R

object LocationItemBinder : (View, Location) -> LocationRow {
    override fun invoke(view: View, location: Location) =
        LocationRow(location,
                    TextViewBinding(view.findViewById<TextView>(R.id.title)),
                    TextViewBinding(view.findViewById<TextView>(R.id.description)),
                    LocationSettingsFragment.RadioButtonState(view.findViewById<ImageView>(R.id.check)))
}
