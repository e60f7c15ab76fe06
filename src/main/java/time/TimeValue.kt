package time

import java.text.DateFormat
import java.util.Date

/**
 * A moment in milliseconds since the epoch, shown as the time of day in the device's locale and
 * time zone.
 */
class TimeValue(val millis: Long) {

    /**
     * A new formatter is made on each call, using the default locale and time zone at that moment.
     */
    override fun toString(): String = DateFormat.getTimeInstance().format(Date(millis))
}
