package app.host

import app.call2.ApiCall
import app.store.CacheEditor
import app.store.EntityCache
import app.store.ValueHandle

/** Before [this] runs, takes the entry at [key] out of [editor], remembering it and its position;
 * if the call fails, the entry is put back. */
fun <Key, Item, Data, Error> ApiCall<Data, Error>.bindFlow(editor: CacheEditor<Key, Item>?, key: Key?): ApiCall<Data, Error> {
    // With no editor or no key the call is returned unchanged and nothing is rolled back.
    if (editor != null && key != null) {
        // Set inside the before step; onError reads them later to undo the removal.
        var deleted: Item? = null
        var row: Int? = null
        before {
                ready, _ ->
            val immediateReady = ready
            // The call does not go on until the callback fires: either after the removal or at
            // once when there is no entry.
            editor.observeValue(key) { value, index ->
                deleted = value
                row = index
                // A missing entry gives nothing to remove, so the call is released straight away.
                if (value != null) {
                        editor.removeEntry(key, immediateReady)
                    } else {
                        immediateReady()
                    }
                }
            }

        onError {
            val previous = deleted
            val position = row
            // The row is only put back when both the old value and its position were recorded.
            when {
                previous == null -> {}
                position == null -> {}
                // An entity cache can put the item back at its old position; any other editor is
                // given dropRow with the item.
                editor is EntityCache -> {
                    editor.restoreRow(position, previous, null)
                }
                else -> {
                    editor.dropRow(previous)
                }
            }
        }
    }
    return this
}

/** Before [this] runs, reads the value of [holder] and, if there is one, updates it with [handler];
 * if the call fails, the old value is put back or [holder] is cleared. */
fun <Item, Data, Error> ApiCall<Data, Error>.bindItems(holder: ValueHandle<Item>?, handler: ((Item) -> Item?)?): ApiCall<Data, Error> {
    // With no holder, nothing is saved and nothing is rolled back on failure.
    if (holder != null) {
        var deleted: Item? = null
        before {
                ready, _ ->
            holder.observe {
                deleted = it
                // A null value skips the handler, so on failure the holder is cleared instead of
                // being restored.
                if (it != null) {
                    // ready is called only once the update has finished, so the call sees the new
                    // value.
                    holder.updateValue({ value -> if (value != null && handler != null) handler(value) else value }) { ready() }
                } else {
                    ready()
                }
            }
        }

        // Whether the holder is restored or cleared depends only on the value seen before the
        // call.
        onError {
            val previous = deleted
            if (previous != null) {
                holder.setValue(previous)
            } else {
                holder.clear()
            }
        }
    }
    return this
}

/** Same as [ApiCall.bindItems] on [call]. */
@JvmName("bindCallItems")
fun <Item, Data, Error> bindItems(call: ApiCall<Data, Error>, holder: ValueHandle<Item>?, handler: ((Item) -> Item?)?): ApiCall<Data, Error> =
    call.bindItems(holder, handler)
