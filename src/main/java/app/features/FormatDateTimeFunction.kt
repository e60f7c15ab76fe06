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
                    // The date part and the time part are both formatted from the same
                    // untruncated value, in the device's time zone.
                    StringBuilder()
                        .append(
                            DateFormat
                                .getLongDateFormat(context)
                                .format(Date(it))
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
