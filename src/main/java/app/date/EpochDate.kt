package app.date

import java.util.Calendar
import java.util.TimeZone

/**
 * The date holding a moment in milliseconds since the epoch, read in UTC so that day offsets map
 * to their own dates.
 */
class EpochDate(val millis: Long) : CalendarDate {

    override fun toYearMonthDay(): CalendarDate.YearMonthDay {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.timeInMillis = millis
        return CalendarDate.YearMonthDay(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }
}
