/*
 * Presents a ListEditor of Original items as one of Converted items by wrapping each callback so
 * that convert runs on values as base delivers them. Subscriptions go straight to base, and
 * convert runs again on every delivery because no converted value is stored here.
 */
package mapping

import app.store.ListEditor

class MappedCache<Key : Any, Original, Converted>(
	private val base: ListEditor<Key, Original>,
	private val convert: (Original) -> Converted
) : ListEditor<Key, Converted> {

	// region Editor Functions

	override fun observeList(
		onList: ((List<Converted>) -> Unit)?,
		onPut: ((index: Int, Converted) -> Unit)?,
		onInsert: ((index: Int, Converted) -> Unit)?,
		onReplace: ((index: Int, Converted) -> Unit)?,
		onRemove: ((index: Int) -> Unit)?,
		onMove: ((from: Int, to: Int) -> Unit)?
	): () -> Unit {
		// onList converts the whole list and the single-item callbacks convert one value each.
		// onRemove and onMove carry only indices, so they pass through unchanged. Null callbacks
		// stay null, and base's unsubscribe function is returned as is.
		return base.observeList(
			onList = onList?.run { ({ original -> invoke(original.map { convert(it) }) }) },
			onPut?.run { ({ index, original -> invoke(index, convert(original)) }) },
			onInsert?.run { ({ index, original -> invoke(index, convert(original)) }) },
			onReplace?.run { ({ index, original -> invoke(index, convert(original)) }) },
			onRemove,
			onMove = onMove
		)
	}

	override fun onCleared(callback: () -> Unit) {
		base.onCleared(callback)
	}

	override fun observeItems(callback: (List<Converted>) -> Unit) {
		base.observeItems { callback(it.map(convert)) }
	}

	override fun observeAt(index: Int, callback: (Converted?) -> Unit) {
		base.observeAt(index) { callback(it?.let(convert)) }
	}

	/**
	 * Conversion keeps every item, so the count passes through.
	 */
	override fun observeCount(callback: (Int) -> Unit) {
		base.observeCount(callback)
	}

	override fun observeEntry(key: Key, callback: (value: Converted?) -> Unit) {
		base.observeEntry(key) { callback(it?.let(convert)) }
	}

	override fun observeValue(key: Key, callback: (value: Converted?, index: Int?) -> Unit) {
		// A null value skips convert, and the index passes through unchanged.
		base.observeValue(key) { value, index -> callback(value?.let(convert), index) }
	}

	// endregion
}
