/*
 * Cursor that also exposes a writable value handle.
 */
package app.store

@Suppress("unused")
interface PageCursor <V, E> : Cursor<V, E> {
    fun getValueHandle(): ValueHandle<V>
}
