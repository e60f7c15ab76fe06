package app.time

import java.util.Calendar
import java.util.TimeZone

/**
 * Turns calendar dates into days. A date that does not exist (29 February in another year) rolls
 * over to the next valid day.
 */
class LocalCalendar {

    fun toDay(date: CalendarDate): CalendarDay {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.clear()
        calendar.set(date.year, date.month - 1, date.day)
        return CalendarDay(calendar.timeInMillis)
    }
}
