/*
 * Loads the profile headline into the bound value and, on destroy, saves the edited text if it
 * differs from what was loaded.
 */
package headline

import app.host.BaseBridge
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import app.binding.MutableValue

class HeadlineController(
    private val interactor: Bridge,
    private val headlineState: MutableValue<String>
) : DestroyableActions() {
    private var headlineLoaded = false
    private var headline: String? = null

    init {
        (interactor as BaseBridge)
            .network
            .profile()
            .refresh {
                // An empty headline becomes null, so an empty field and a missing headline compare
                // equal.
                headline = it?.profile?.headline?.value?.takeIf { it.isNotEmpty() }
                headlineState.value = headline.orEmpty()
                headlineLoaded = true
            }
    }

    override fun onDestroyed() {
        val value = headlineState.value?.takeIf { it.isNotEmpty() }
        // Nothing is saved before the profile has loaded. With "Hi" loaded and the field cleared,
        // value is null, which differs from "Hi", so null is sent.
        if (headlineLoaded && value != headline) {
            interactor.tracker.debug("Updating headline: $value")
            interactor.network
                .setProfileField("headline", value, HeadlineSavedCallback(value))
                .execute()
        }
    }
}
