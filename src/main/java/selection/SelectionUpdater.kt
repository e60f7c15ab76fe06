/*
 * Turns chosen options into a user transform that stores their keys under the presenter's property
 * through withSelection.
 */
package selection

import app.profile3.User
import app.model.Choice

class SelectionUpdater(private val presenter: SelectionPresenter,
                       private val selections: List<Choice>) : (User) -> User {
    override fun invoke(it: User) =
        with(presenter) { withSelection(this.property.apiKey(), it, selections.map(Choice::key)) }
}
