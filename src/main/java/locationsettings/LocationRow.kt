package locationsettings

import app.binding.ValueHolder
import app.destination.model.Location
import app.ui.fragment.DestroyableActions

/**
 * One recent location: the city as title, the full address below it, and the radio checked for
 * the location in use.
 */
class LocationRow(
    location: Location,
    title: ValueHolder<String?>,
    description: ValueHolder<String?>,
    checked: ValueHolder<Boolean>,
) : DestroyableActions() {
    init {
        title.value = location.cityName
        description.value = location.fullText
        // A null selected flag counts as unchecked.
        checked.value = location.selected == true
    }
}
