/*
 * Callback for loaded enums that sets the presenter's starting selection from the user's stored
 * values for its property and publishes it to selectionLiveData.
 */
package selection

import app.profile3.User
import app.model.Choice
import app.model.ProfileAttributes

class InitialSelectionLoader(private val presenter: SelectionPresenter,
                             private val user: User?) : (Map<String, List<Choice>>) -> Unit {

    override fun invoke(enums: Map<String, List<Choice>>) {
        // Each stored key maps to the Choice with the same key; unmatched keys are dropped, and a
        // null user or missing enum list gives an empty selection.
        presenter.selection =
            user?.let { user -> ProfileAttributes.valuesFor(presenter.property.apiKey(), user).mapNotNull { key -> enums[presenter.property.apiKey()]?.find { option -> option.key == key } } }
                ?: emptyList()

        presenter.interactor.tracker.debug("Initial selection from user data: ${presenter.formatSelection(presenter.selection)}")
        presenter.selectionLiveData.value = presenter.selection
    }
}
