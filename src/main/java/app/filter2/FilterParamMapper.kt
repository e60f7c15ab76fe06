package app.filter2

import app.result.Keyed

// Puts the value under the key, or removes the key when the value is null
inline fun MutableMap<String, Any?>.setOrRemove(key: String, value: Any?) {
    if (value != null) {
        put(key, value)
    } else {
        remove(key)
    }
}

/**
 * A null range removes both keys; a null side removes only its own key.
 */
fun MutableMap<String, Any?>.putRange(
    startKey: String,
    endKey: String,
    range: Pair<*, *>?,
) {
    setOrRemove(startKey, range?.first)
    setOrRemove(endKey, range?.second)
}

// An empty set, or with clearWhenAll a set of every constant, removes the key
fun <T : Keyed> MutableMap<String, Any?>.putEnumSet(
    key: String,
    keyClass: Class<T>,
    set: Set<T>?,
    clearWhenAll: Boolean,
) {
    // Built only when clearWhenAll is set; otherwise the comparison below never matches.
    val allSet = if (clearWhenAll) keyClass.enumConstants?.asIterable()?.toSet() else null
    // A size match counts as all selected, e.g. 3 of 3 constants.
    val allEnabled = clearWhenAll && (set?.size == keyClass.enumConstants?.size)
    // Any failed check yields null, which removes the key; otherwise keys join as "a,b".
    val keys = set
        ?.takeIf { !it.isEmpty() }
        ?.takeIf { it != allSet }
        ?.takeIf { !allEnabled }
        ?.joinToString(separator = ",") { it.key }
    setOrRemove(key, keys)
}
