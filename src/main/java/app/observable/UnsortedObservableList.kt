package app.observable

/**
 * An observable list in arrival order: new values are appended, updated ones keep their place.
 */
class UnsortedObservableList<K, V>(
    keyOf: V.() -> K,
) : ObservableList<K, V>(keyOf) {

    /**
     * Always the end of the list: with three items a new value goes in at index 3, after the
     * others.
     */
    override fun insertionIndex(value: V): Int = items.size
}
