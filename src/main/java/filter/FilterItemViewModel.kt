/*
 * Binds one named filter to a row. It shows the filter's name as the title, and on every click it
 * runs the filter's transform over the stored search preferences. The click subscription ends when
 * the object is destroyed.
 */
package filter

import app.binding.UpdateWrapper
import app.binding.ValueHolder as ValueBinding
import app.config.SearchPreferences
import app.host.Bridge
import app.ui.fragment.DestroyableActions

class FilterItemViewModel(
    private val interactor: Bridge,
    private val filter: Pair<String, (SearchPreferences) -> SearchPreferences>,
    titleBinding: ValueBinding<String>,
    clickSource: UpdateWrapper,
) : DestroyableActions() {
    init {
        titleBinding.value = filter.first
        addOnDestroyAction(clickSource.subscribe {
            interactor.fileStore.searchPreferences().update(filter.second)
        })
    }
}
