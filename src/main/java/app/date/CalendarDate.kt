package app.date

/**
 * A date that can be read as year, month (1 to 12) and day of the month.
 */
interface CalendarDate {

    fun toYearMonthDay(): YearMonthDay

    /**
     * The fields are held as given; nothing here checks their range.
     */
    data class YearMonthDay(val year: Int, val month: Int, val day: Int)
}
