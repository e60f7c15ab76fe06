package app.store

interface Store <K, V> : Session<K, V> {
    /**
     * Extends Session with an editor that also supports keyed updates.
     */
    fun getEditor() : CacheEditor<K, V>

    /**
     * Same as [getEditor].
     */
    val valueHolder: CacheEditor<K, V> get() = getEditor()

    /**
     * Same as [getEditor].
     */
    fun flow(): CacheEditor<K, V> = getEditor()

    /**
     * Starts over with no rows and nothing loading, then runs onDone; nothing is fetched until a
     * screen asks for items again.
     */
    fun clear(onDone: () -> Unit = {}) {
        whenReady {
            val editor = getEditor()
            var rows: List<V> = emptyList()
            editor.observeList(onList = { rows = it })()
            rows.forEach { editor.removeValue(it) }
            onDone()
        }
    }
}
