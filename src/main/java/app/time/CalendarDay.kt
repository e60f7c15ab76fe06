package app.time

/**
 * The day holding the given moment, counted in whole days since 1970-01-01 (UTC), the unit
 * birthdates are stored in.
 */
class CalendarDay(val millis: Long) {

    val days: Int
        get() = Math.floorDiv(millis, DAY_MILLIS).toInt()

    fun toEpochDays(): Int = days

    companion object {
        const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
