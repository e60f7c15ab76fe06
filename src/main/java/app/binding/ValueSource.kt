package app.binding

/**
 * A current value whose observers hear of each change.
 */
interface ValueSource<T> : Bindable<T> {
    /**
     * The latest value; reading it does not notify the observers.
     */
    val value: T
}
