package app.result

/**
 * Holds data, error, or both as nullable values; isSuccess says which applies.
 */
interface Outcome<Data, Error> {
  /**
   * True if operation has succeeded.
   */
  val isSuccess: Boolean

  /**
   * Data enclosed.
   */
  val data: Data?

  /**
   * Error enclosed.
   */
  val error: Error?
}
