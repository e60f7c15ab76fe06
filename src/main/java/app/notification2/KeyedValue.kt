/*
 * Pairs a string key with any value, as used for an event's actions list.
 */
package app.notification2

class KeyedValue(
    val key: String,
    val value: Any?,
)
