package app.result

/**
 * Outcome type that can either be a successful result, or a failed one.
 */
interface Result<Data, Error> : Outcome<Data, Error>
