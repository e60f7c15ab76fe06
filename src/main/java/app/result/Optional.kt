package app.result

/**
 * Data class that wraps nullable data.
 */
data class Optional<T>(val value: T?) {
  /**
   * The wrapped value as its own type: null only where T itself is nullable.
   */
  @Suppress("UNCHECKED_CAST")
  val unwrap: T get() = value as T
}
