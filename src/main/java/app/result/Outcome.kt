package app.result

/**
 * Holds data, error, or both as nullable values; isFailure says which applies.
 */
interface Outcome<Data, Error> {
  /**
   * True if operation has failed.
   */
  val isFailure: Boolean

  /**
   * Data enclosed.
   */
  val data: Data?

  /**
   * Error enclosed.
   */
  val error: Error?
}
