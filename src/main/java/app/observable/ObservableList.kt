/*
 * An in-memory keyed list whose order the subclass decides through insertionIndex and, optionally,
 * updatedIndex. Every public edit runs through four private steps: insert, replace, remove and
 * move. Each step changes items, tells every observer's matching fine-grained callback, and then
 * calls changed. changed sends one snapshot to every onList and, only when the size changed, to
 * every onCount. Keys are found by a linear scan with keyOf, and the edit methods keep at most one
 * held value per key.
 */
package app.observable

import app.store.EntityCache
import app.store.KeyedCacheWriter

/**
 * A list holding at most one value per key, where keyOf gives each value's key. Every change is
 * told at once to the observers registered on it.
 */
abstract class ObservableList<K, V>(
    private val keyOf: V.() -> K,
) : KeyedCacheWriter<K, V>, EntityCache {

    protected val items = ArrayList<V>()
    /**
     * Replaced with a new list on each add and remove rather than changed in place. A notification
     * loop that is running keeps iterating the list it started with, so an observer removed during
     * a notification still gets that notification.
     */
    private var observers = listOf<Observer<V>>()
    private var clearedCallbacks = listOf<() -> Unit>()

    /**
     * One registration. Any callback may be null, and each notification skips the null ones.
     */
    private class Observer<V>(
        val onList: ((List<V>) -> Unit)?,
        val onInsert: ((Int, V) -> Unit)?,
        val onUpdate: ((Int, V) -> Unit)?,
        val onRemove: ((Int, V) -> Unit)?,
        val onCount: ((Int) -> Unit)?,
        val onMove: ((Int, Int) -> Unit)?,
    )

    /**
     * The index a new value goes to, among the values already held.
     */
    protected abstract fun insertionIndex(value: V): Int

    /**
     * The index a value replacing the one at index moves to; by default it stays where it is.
     */
    protected open fun updatedIndex(index: Int, value: V): Int = index

    /**
     * A copy, so callers cannot change items, and later edits do not show in a list already
     * returned.
     */
    val values: List<V> get() = items.toList()

    /**
     * Gives -1 when no held value has the key.
     */
    fun indexOfKey(key: K): Int = items.indexOfFirst { keyOf(it) == key }

    /**
     * onList and onCount get the current state at once; the others hear of later changes only.
     */
    override fun observeList(
        onList: ((List<V>) -> Unit)?,
        onInsert: ((index: Int, value: V) -> Unit)?,
        onUpdate: ((index: Int, value: V) -> Unit)?,
        onRemove: ((index: Int, value: V) -> Unit)?,
        onCount: ((Int) -> Unit)?,
        onMove: ((fromIndex: Int, toIndex: Int) -> Unit)?,
    ): () -> Unit {
        // A new Observer is made on every call, and Observer compares by identity. Registering the
        // same lambdas twice therefore makes two observers, and each remover drops only its own.
        val observer = Observer(onList, onInsert, onUpdate, onRemove, onCount, onMove)
        observers = observers + observer
        onList?.invoke(items.toList())
        onCount?.invoke(items.size)
        // Calling the remover again does nothing, because removing an absent element leaves the
        // list as it was.
        return { observers = observers - observer }
    }

    override fun onCleared(callback: () -> Unit) {
        // Kept for the list's lifetime. clear runs them after every value is gone.
        clearedCallbacks = clearedCallbacks + callback
    }

    override fun observeItems(callback: (List<V>) -> Unit) {
        // The remover from observeList is dropped, so this observer can never be removed. The same
        // holds for observeAt and observeCount.
        observeList(onList = callback)
    }

    override fun observeAt(index: Int, callback: (V?) -> Unit) {
        // Reads the index from each new snapshot, so the callback runs on every change. For
        // example, with two values held and index 2, it gets null.
        observeList(onList = { callback(it.getOrNull(index)) })
    }

    override fun observeCount(callback: (Int) -> Unit) {
        // onCount fires only on inserts and removals, never on an update or a move.
        observeList(onCount = callback)
    }

    override fun observeEntry(key: K, callback: (value: V?) -> Unit) {
        observeValue(key) { value, _ -> callback(value) }
    }

    /**
     * Hands the value held now under key (and its index) to callback, once.
     */
    override fun observeValue(key: K, callback: (value: V?, index: Int?) -> Unit) {
        val index = indexOfKey(key)
        // No observer is registered, so later changes never reach this callback. The index is
        // null, not -1, when the key is absent.
        if (index >= 0) callback(items[index], index) else callback(null, null)
    }

    override fun updateEntry(key: K, update: (V) -> V, onResult: ((V) -> Unit)?) {
        val index = indexOfKey(key)
        // A key that is not held changes nothing, and onResult is not called.
        if (index >= 0) {
            updateAt(index, update) { onResult?.invoke(it) }
        }
    }

    override fun updateAll(update: (V) -> V, onDone: () -> Unit) {
        // The keys are collected before any change, and each is looked up again because a replace
        // can move values through updatedIndex. Each key is visited once, so each value is updated
        // once.
        for (key in items.map { keyOf(it) }.reversed()) {
            val index = indexOfKey(key)
            if (index >= 0) replace(index, update(items[index]))
        }
        // Runs after the replacements, and also when the list is empty.
        onDone()
    }

    override fun removeValue(value: V, onDone: (() -> Unit)?) {
        // Removes whatever value is held under this value's key, whether or not it equals this
        // value.
        removeEntry(keyOf(value), onDone)
    }

    override fun removeEntry(key: K, onDone: (() -> Unit)?) {
        val index = indexOfKey(key)
        if (index >= 0) remove(index)
        // Runs whether or not the key was held.
        onDone?.invoke()
    }

    override fun updateAt(index: Int, update: (V) -> V, onResult: (V) -> Unit) {
        // The index must lie in 0 until size, or items[index] throws.
        val value = update(items[index])
        replace(index, value)
        // Gets the value update returned, even when replace moved that value.
        onResult(value)
    }

    override fun dropRow(value: V, onDone: (() -> Unit)?) {
        val index = indexOfKey(keyOf(value))
        // An existing key is replaced where it sits and may then move through updatedIndex. A new
        // key is inserted where insertionIndex puts it.
        if (index >= 0) replace(index, value) else insert(insertionIndex(value), value)
        onDone?.invoke()
    }

    override fun edit(block: (Int) -> Unit) {
        // The block gets the current size. Nothing changes here.
        block(items.size)
    }

    /**
     * The values live in memory, so they are always loaded.
     */
    override fun whenLoaded(callback: () -> Unit) {
        callback()
    }

    /**
     * Moves the value with this key to index; a key that is not held changes nothing.
     */
    override fun putAt(key: K, index: Int, onDone: () -> Unit) {
        val from = indexOfKey(key)
        // Because the key is held, size is at least 1, so the range is valid. For example, with 5
        // values held, index 9 becomes 4.
        if (from >= 0) move(from, index.coerceIn(0, items.size - 1))
        // Runs even when the key is not held.
        onDone()
    }

    override fun replaceAt(index: Int, value: V, onDone: () -> Unit) {
        replace(index, value)
        onDone()
    }

    @Suppress("UNCHECKED_CAST")
    override fun restoreRow(index: Int, value: Any?, onDone: (() -> Unit)?) {
        val restored = value as V
        // Any value held under the same key is removed first, so the key stays unique. For
        // example, restoring b at 2 into [a,b,c] first gives [a,c] and then [a,c,b].
        val existing = indexOfKey(keyOf(restored))
        if (existing >= 0) remove(existing)
        // The upper bound is size, not size-1, because an insertion may go at the end.
        insert(index.coerceIn(0, items.size), restored)
        onDone?.invoke()
    }

    /**
     * Removes every value, telling observers of each removal, then runs the cleared callbacks.
     */
    fun clear(onDone: (() -> Unit)? = null) {
        // Removing from the end means no remaining index shifts. Each observer gets one onRemove,
        // onList and onCount per value.
        while (items.isNotEmpty()) remove(items.size - 1)
        clearedCallbacks.forEach { it() }
        onDone?.invoke()
    }

    private fun insert(index: Int, value: V) {
        // Needs an index in 0..size. The result of insertionIndex is passed here unchecked.
        items.add(index, value)
        observers.forEach { it.onInsert?.invoke(index, value) }
        changed(countChanged = true)
    }

    private fun replace(index: Int, value: V) {
        // The value is written first, and updatedIndex sees it at its old index. The target then
        // counts positions in the list without the value. For example, [a,b,c] with b moved to 2
        // gives [a,c,b].
        items[index] = value
        val target = updatedIndex(index, value)
        if (target != index) {
            items.removeAt(index)
            items.add(target, value)
            // Observers hear onMove and then onUpdate at the new index, with no update at the old
            // index.
            observers.forEach { it.onMove?.invoke(index, target) }
        }
        observers.forEach { it.onUpdate?.invoke(target, value) }
        changed(countChanged = false)
    }

    private fun remove(index: Int) {
        val value = items.removeAt(index)
        // onRemove gets the removed value and the index it had.
        observers.forEach { it.onRemove?.invoke(index, value) }
        changed(countChanged = true)
    }

    private fun move(from: Int, to: Int) {
        // A move to the same index sends no notification at all.
        if (from == to) return
        items.add(to, items.removeAt(from))
        observers.forEach { it.onMove?.invoke(from, to) }
        changed(countChanged = false)
    }

    private fun changed(countChanged: Boolean) {
        // One snapshot is shared by all observers of this change.
        val snapshot = items.toList()
        observers.forEach { observer ->
            observer.onList?.invoke(snapshot)
            if (countChanged) observer.onCount?.invoke(snapshot.size)
        }
    }
}
