package app.time

/**
 * A day of the calendar; months count from 1 (January) to 12.
 */
interface CalendarDate {
    val year: Int
    val month: Int
    val day: Int

    data class Ymd(override val year: Int, override val month: Int, override val day: Int) : CalendarDate
}
