package app.time

import java.util.Calendar
import java.util.TimeZone

/**
 * A moment in milliseconds since the epoch, read as a UTC calendar date so that a day count times
 * a day's length gives back the same date.
 */
class Timestamp(val millis: Long) {

    fun toDate(): CalendarDate {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.timeInMillis = millis
        return CalendarDate.Ymd(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    fun parts(): CalendarDate = toDate()
}
