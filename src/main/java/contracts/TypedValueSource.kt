package contracts

/**
 * ValueSource that is also tagged as typed.
 */
interface TypedValueSource<R> : ValueSource<R>
