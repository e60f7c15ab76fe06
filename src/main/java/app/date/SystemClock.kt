package app.date

import app.time.LocalCalendar

/**
 * Places calendar dates on the time line, at the start of the day in UTC.
 */
class SystemClock {

    /**
     * app.time.CalendarDate is a different type from this package's CalendarDate.
     */
    fun of(date: CalendarDate.YearMonthDay): EpochDate =
        EpochDate(LocalCalendar().toDay(app.time.CalendarDate.Ymd(date.year, date.month, date.day)).millis)
}
