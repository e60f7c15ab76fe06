package app.date

import java.util.Calendar
import java.util.TimeZone

/**
 * Places calendar dates on the time line, at the start of the day in UTC.
 */
class SystemClock {

    fun of(date: CalendarDate.YearMonthDay): EpochDate {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.clear()
        calendar.set(date.year, date.month - 1, date.day)
        return EpochDate(calendar.timeInMillis)
    }
}
