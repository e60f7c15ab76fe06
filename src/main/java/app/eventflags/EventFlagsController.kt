/*
 * Listens to the event stream's new-event updates with an EventFlagsUpdater over the four optional
 * badge holders, and stops listening when this controller is destroyed.
 */
package app.eventflags

import app.binding.ValueHolder
import app.di.AppComponents
import app.ui.fragment.DestroyableActions

class EventFlagsController(framework: AppComponents, notificationBadge: ValueHolder<Int?>? = null, chatBadge: ValueHolder<Int?>? = null, interactionsBadge: ValueHolder<Int?>? = null, profileBadge: ValueHolder<Int?>? = null) : DestroyableActions() {

    init {
        addOnDestroyAction(framework.events.newEvents().listen(EventFlagsUpdater(notificationBadge, chatBadge, interactionsBadge, profileBadge)))
    }

}
