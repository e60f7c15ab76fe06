package app.eventflags

import app.binding.ValueHolder
import app.di.AppComponents
import app.ui.fragment.DestroyableActions

/**
 * Flags default to null, so callers bind only the holders they need.
 */
class EventFlagsController(framework: AppComponents, locationFlag: ValueHolder<Int?>? = null, cameraFlag: ValueHolder<Int?>? = null, microphoneFlag: ValueHolder<Int?>? = null, notificationFlag: ValueHolder<Int?>? = null) : DestroyableActions() {

    init {
        // The subscription is released on destroy; without it the updater would keep receiving
        // events after the controller is gone.
        addOnDestroyAction(framework.events.newEvents().listen(EventFlagsUpdater(locationFlag, cameraFlag, microphoneFlag, notificationFlag)))
    }

}
