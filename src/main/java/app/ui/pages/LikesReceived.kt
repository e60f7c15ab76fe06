package app.ui.pages

import app.binding.ValueHolder
import app.di.AppComponents
import app.ui.fragment.DestroyableActions

/**
 * Shows the count of new likes received on target; no new likes show as no count.
 */
class LikesReceived(
    framework: AppComponents,
    target: ValueHolder<Int?>,
) : DestroyableActions() {

    init {
        addOnDestroyAction(framework.events.newEvents().listen { events ->
            target.value = events.like.takeIf { it != 0 }
        })
    }
}
