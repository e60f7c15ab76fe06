package app.store

interface Store <K: Any, V : Any> : Session<K, V> {
    /**
     * Extends Session with an editor that also supports keyed updates.
     */
    fun getEditor() : CacheEditor<K, V>
}
