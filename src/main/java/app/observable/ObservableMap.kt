package app.observable

import app.store.CacheView
import app.store.ValueHandle
import app.store.ValueHolder

/**
 * One observable value per key, made on first use and starting out null (nothing loaded).
 */
class ObservableMap<K, V> : CacheView<K, V> {

    private val entries = HashMap<K, ObservableValue<V>>()

    @Suppress("UNCHECKED_CAST")
    override fun entryFor(key: K): ValueHandle<V> =
        entries.getOrPut(key) { ObservableValue(null as V) }

    override fun entryOf(key: K): ValueHolder<V> = entryFor(key)

    /**
     * The values live in memory, so they are always loaded.
     */
    override fun whenLoaded(callback: () -> Unit) {
        callback()
    }

    /**
     * Sets every entry back to null, so the next read loads it again.
     */
    override fun clear(onDone: (() -> Unit)?) {
        // Entries are reset, not removed, so holders already handed out stay connected.
        entries.values.forEach { it.clear() }
        onDone?.invoke()
    }
}
