package app.profile

import core.model.profile.OnlineData

/**
 * Sends the picked mode to the listeners of the fragment it is given, not to a captured instance.
 */
internal object OnlineModeSelectedAction : (ProfileFragment, OnlineData.OnlineMode) -> Unit {
    override operator fun invoke(fragment: ProfileFragment, selection: OnlineData.OnlineMode) {
        fragment.onlineModeSelector.listeners.dispatch(selection)
    }
}
