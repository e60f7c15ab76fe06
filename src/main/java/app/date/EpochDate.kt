package app.date

import app.time.Timestamp

/**
 * The date holding a moment in milliseconds since the epoch, read in UTC so that day offsets map
 * to their own dates.
 */
class EpochDate(val millis: Long) : CalendarDate {

    override fun toYearMonthDay(): CalendarDate.YearMonthDay {
        // The fields are copied as Timestamp's date holds them, with no offset added.
        val date = Timestamp(millis).toDate()
        return CalendarDate.YearMonthDay(date.year, date.month, date.day)
    }
}
