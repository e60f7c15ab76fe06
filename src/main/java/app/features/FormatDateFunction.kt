/*
 * Formats a count of days since the epoch as a localized long date, using the fragment's context.
 */
package app.features

import android.text.format.DateFormat
import java.util.Date

class FormatDateFunction(private val fragment: ProfileViewFragment) : (Int?) -> String? {
    /**
     * Gives null when the fragment has no context or days is null; days 2 becomes Date(172800000),
     * which is shown in the device's time zone.
     */
    override fun invoke(days: Int?): String? =
        fragment
            .context
            ?.let { context ->
                days?.let { days ->
                    DateFormat
                        .getLongDateFormat(context)
                        .format(Date(24 * 60 * 60 * 1000L * days))
                }
            }
}
