package app.store

interface ListEditor<K, V> {
    /**
     * Registers any subset of the change callbacks. Callers keep the returned function as the
     * handle for this observation.
     */
    fun observeList(
        onList: ((List<V>) -> Unit)? = null,
        onInsert: ((index: Int, value: V) -> Unit)? = null,
        onUpdate: ((index: Int, value: V) -> Unit)? = null,
        onRemove: ((index: Int, value: V) -> Unit)? = null,
        onCount: ((Int) -> Unit)? = null,
        onMove: ((fromIndex: Int, toIndex: Int) -> Unit)? = null,
    ): () -> Unit
    fun onCleared(callback: () -> Unit)

    /**
     * Hands the values held now to callback, once.
     */
    fun observe(callback: (List<V>) -> Unit) {
        // The observation ends before callback runs, so changes callback makes are not handed
        // back to it.
        var held: List<V> = emptyList()
        observeList(onList = { held = it })()
        callback(held)
    }

    fun observeItems(callback: (List<V>) -> Unit)
    fun observeAt(index: Int, callback: (V?) -> Unit)
    fun observeCount(callback: (Int) -> Unit)
    fun observeEntry(key: K, callback: (value: V?) -> Unit)
    /**
     * Like observeEntry, but the callback also receives a nullable index alongside the value.
     */
    fun observeValue(key: K, callback: (value: V?, index: Int?) -> Unit)
}
