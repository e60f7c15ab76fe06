/*
 * Presents a Session's rows converted by map while leaving the session itself in charge.
 * mapLoadable wraps the session in MappedSession, whose list editor is a MappedListEditor around
 * the source's editor. That editor wraps each observer callback so values pass through map before
 * the caller sees them. Readiness, capacity, flags, resets, counts and moves carry no rows and go
 * straight through. Nothing is cached, so map runs again on every delivery.
 */
package app.ui.pages

import app.store.ListEditor
import app.store.Session

/**
 * The rows of this session passed through map, such as the users of a list of likes; loading,
 * paging and resets stay with this session.
 */
fun <K, V, U> Session<K, V>.mapLoadable(map: (V) -> U): Session<K, U> = MappedSession(this, map)

private class MappedSession<K, V, U>(
    private val source: Session<K, V>,
    private val map: (V) -> U,
) : Session<K, U> {

    // Each call builds a new wrapper around whatever editor the source returns at that moment.
    override fun getListEditor(): ListEditor<K, U> = MappedListEditor(source.getListEditor(), map)

    override fun whenReady(callback: (() -> Unit)?) = source.whenReady(callback)

    override fun setCapacity(capacity: Int) = source.setCapacity(capacity)

    override fun observeFlag(callback: (Int, Boolean) -> Unit): () -> Unit = source.observeFlag(callback)

    override fun reset() = source.reset()
}

private class MappedListEditor<K, V, U>(
    private val source: ListEditor<K, V>,
    private val map: (V) -> U,
) : ListEditor<K, U> {

    /**
     * A null callback stays null, so the source gets the same set of subscriptions. The returned
     * unsubscribe is the source's own.
     */
    override fun observeList(
        onList: ((List<U>) -> Unit)?,
        onInsert: ((index: Int, value: U) -> Unit)?,
        onUpdate: ((index: Int, value: U) -> Unit)?,
        onRemove: ((index: Int, value: U) -> Unit)?,
        onCount: ((Int) -> Unit)?,
        onMove: ((fromIndex: Int, toIndex: Int) -> Unit)?,
    ): () -> Unit = source.observeList(
        onList = onList?.let { callback -> { list: List<V> -> callback(list.map(map)) } },
        onInsert = onInsert?.let { callback -> { index: Int, value: V -> callback(index, map(value)) } },
        onUpdate = onUpdate?.let { callback -> { index: Int, value: V -> callback(index, map(value)) } },
        onRemove = onRemove?.let { callback -> { index: Int, value: V -> callback(index, map(value)) } },
        onCount = onCount,
        onMove = onMove,
    )

    override fun onCleared(callback: () -> Unit) = source.onCleared(callback)

    override fun observeItems(callback: (List<U>) -> Unit) =
        source.observeItems { callback(it.map(map)) }

    /**
     * A null row stays null and never reaches map.
     */
    override fun observeAt(index: Int, callback: (U?) -> Unit) =
        source.observeAt(index) { callback(it?.let(map)) }

    override fun observeCount(callback: (Int) -> Unit) = source.observeCount(callback)

    override fun observeEntry(key: K, callback: (value: U?) -> Unit) =
        source.observeEntry(key) { callback(it?.let(map)) }

    /**
     * The index is passed on as given; only the value goes through map.
     */
    override fun observeValue(key: K, callback: (value: U?, index: Int?) -> Unit) =
        source.observeValue(key) { value, index -> callback(value?.let(map), index) }
}
