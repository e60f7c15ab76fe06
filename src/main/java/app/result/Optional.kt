package app.result

/**
 * Data class that wraps nullable data.
 */
data class Optional<T : Any>(val value: T?)
