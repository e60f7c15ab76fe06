package app.hint

import app.store.ValueHandle

/**
 * Same as [ValueHandle.update], with the held value as the receiver of [change].
 */
internal fun <V> ValueHandle<V>.updateValue(change: V.() -> V) = update(change)
