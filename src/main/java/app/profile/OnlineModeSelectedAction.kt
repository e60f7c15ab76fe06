/*
 * Passes a VisibilityMode chosen in the selection dialog to the fragment's onlineModeSelector
 * result.
 */
package app.profile

import app.model.VisibilityMode

internal object OnlineModeSelectedAction : (ProfileFragment, VisibilityMode) -> Unit {
    override operator fun invoke(fragment: ProfileFragment, selection: VisibilityMode) {
        fragment.onlineModeSelector.result(selection)
    }
}
