package app.result

/**
 * Value known by a string key, such as an enum constant as the server names it.
 */
interface Keyed {
  /**
   * Compared as is with the server's name, as RequestListener matches an EndReason by key.
   */
  val key: String
}
