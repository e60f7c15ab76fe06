/*
 * Turns a past timestamp in epoch milliseconds into a localized relative phrase. It subtracts the
 * timestamp from the current clock and picks the first bracket the difference falls under. The
 * count is divided with truncation.
 */
package app.ui.widget2

import app.host.Bridge
import love.magicmirror.R

class RelativeTimeFormatter(
    val provider: Bridge
) {
    fun formatTimeAgo(time: Long): String {
        val msAgo = System.currentTimeMillis() - time
        return when {
            // Also catches a timestamp in the future, whose negative difference is below every
            // bound.
            msAgo < 60000 -> provider.downloads.getString(R.string.event_just_now)
            msAgo < 60000 -> provider.downloads.getString(R.string.event_seconds_ago)
                .format(msAgo / 1000)
            msAgo < 3600000 -> provider.downloads.getString(R.string.event_minutes_ago)
                .format(msAgo / 60000)
            // Example: 90 minutes is 5,400,000 ms, past the hour bound, so the count is 5,400,000
            // / 3,600,000 = 1.
            msAgo < 24 * 3600000 -> provider.downloads.getString(R.string.event_hours_ago)
                .format(msAgo / 3600000)
            msAgo < 14 * 24 * 3600000 -> provider.downloads.getString(R.string.event_days_ago)
                .format(msAgo / (24 * 3600000))
            // Example: 20 days is 1,728,000,000 ms, past the 14-day bound of 1,209,600,000, so the
            // count is 2 weeks.
            msAgo < 5256000000L -> provider.downloads.getString(R.string.event_weeks_ago)
                .format(msAgo / (7 * 24 * 3600000))
            else -> provider.downloads.getString(R.string.event_months_ago)
                .format(msAgo / 2628000000L)
        }
    }
}
