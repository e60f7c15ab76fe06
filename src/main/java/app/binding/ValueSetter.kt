package app.binding

/**
 * Passes each assigned value to the observers.
 */
interface ValueSetter<T> : Bindable<T> {
    /**
     * Publishes o to the observers added through observe.
     */
    fun assign(o: T)
}
