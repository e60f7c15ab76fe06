/*
 * Copies the notification, chat, like and album access counts of each NewEvents update into four
 * optional holders, in constructor order.
 */
package app.eventflags

import app.binding.ValueHolder
import app.events2.NewEvents

class EventFlagsUpdater(val locationFlag: ValueHolder<Int?>?, val cameraFlag: ValueHolder<Int?>?, val microphoneFlag: ValueHolder<Int?>?, val notificationFlag: ValueHolder<Int?>?) : Function1<NewEvents, Unit> {

    override fun invoke(events: NewEvents) {
        // Zero becomes null, so a count of 0 clears the holder while 3 stores 3; a null holder is
        // skipped.
        this.locationFlag?.value = events.notification.takeIf { it != 0 }
        this.cameraFlag?.value = events.chat.takeIf { it != 0 }
        this.microphoneFlag?.value = events.like.takeIf { it != 0 }
        this.notificationFlag?.value = events.albumAccess.takeIf { it != 0 }
    }

}
