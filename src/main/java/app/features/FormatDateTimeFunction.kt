package app.features

import android.text.format.DateFormat
import java.util.Date

/**
 * Formats an epoch-millisecond timestamp as a long date, then a space, then the time. Returns null
 * when the timestamp is null or the fragment is detached.
 */
class FormatDateTimeFunction(private val fragment: ProfileViewFragment) : (Long?) -> String? {
    override fun invoke(timestamp: Long?): String? =
        fragment
            .context
            ?.let { context ->
                timestamp?.let {
                    // The date part is truncated to a whole day before formatting. For 90,000,000
                    // ms that gives 86,400,000. The time part uses the untruncated value.
                    StringBuilder()
                        .append(
                            DateFormat
                                .getLongDateFormat(context)
                                .format(Date(it / (24 * 60 * 60 * 1000L) * (24 * 60 * 60 * 1000L)))
                        )
                        .append(" ")
                        .append(
                            DateFormat
                                .getTimeFormat(context)
                                .format(Date(it))
                        ).toString()
                }
            }
}
