/*
 * Sends named analytics events to Firebase Analytics, each carrying a Bundle of parameters. Event
 * names are validated, then prefixed with the tracker's accumulated name parts. Parameters are
 * default ones merged with per-call ones. withParams builds a new tracker with one more prefix
 * part and more defaults, so scoped trackers can be chained.
 */
package app.analytics2

import android.os.Bundle
import app.logging.Logger
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.regex.Pattern

class FirebaseEventTracker(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val logger: Logger,
    private val namePrefixes: List<String>,
    private val defaultParams: Map<String, Any?>,
) : AnalyticsTracker {
    /**
     * Parts are joined with underscores plus a trailing one, e.g. ["a","b"] gives "a_b_".
     */
    private val prefix = namePrefixes.joinToString("_") + "_"

    override fun logEvent(name: String, params: Map<String, Any?>) {
        // Failed checks throw IllegalStateException; both checks apply to the bare name, before
        // the prefix is added.
        check(NAME_REGEX.matches(name)) { "Invalid event name: $name" }
        check(name.length <= 40) { "Event name too long: $name" }
        val prefixedName = prefix + name
        // Per-call params override defaults with the same key, and null values never reach the
        // bundle.
        val bundle = Bundle()
        (defaultParams + params).forEach { (key, value) ->
            if (value == null) return@forEach
            // Enums are sent as their lowercased constant name.
            when (value) {
                is String -> bundle.putString(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Float -> bundle.putFloat(key, value)
                is Double -> bundle.putDouble(key, value)
                is Enum<*> -> bundle.putString(key, value.name.lowercase())
                else -> {
                    // Unsupported types are still sent, as their toString text, after a warning.
                    logger.warn(message = "Unhandled param type: ${value::class.java.name}")
                    bundle.putString(key, value.toString())
                }
            }
        }
        firebaseAnalytics.logEvent(prefixedName, bundle)
    }

    override fun withParams(
        namePart: String,
        params: Map<String, Any?>,
    ): AnalyticsTracker {
        // This tracker is left unchanged; the new one appends namePart to the prefixes and layers
        // params over the defaults.
        return FirebaseEventTracker(
            firebaseAnalytics = firebaseAnalytics,
            logger = logger,
            namePrefixes = namePrefixes + namePart,
            defaultParams = defaultParams + params,
        )
    }

    companion object {
        // Pattern an event name must match
        private val NAME_REGEX = Pattern.compile("[a-zA-Z0-9]([a-zA-Z0-9_]*[a-zA-Z0-9])?").toRegex()
    }
}
