package app.date

/**
 * A moment in milliseconds since the epoch whose date fields are read in UTC.
 */
class DateValue(val millis: Long) {

    /**
     * Builds a new EpochDate on each call, so the fields are read in UTC.
     */
    fun fields(): CalendarDate.YearMonthDay = EpochDate(millis).toYearMonthDay()
}
