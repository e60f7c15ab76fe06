package mapping

import app.store.ListEditor

/**
 * Wraps a list editor so observers receive converted items; conversion runs on each callback, so
 * nothing converted is kept here.
 */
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
		// Null callbacks stay null so the base skips them; remove and move carry only indexes, so
		// they pass through unconverted.
		return base.observeList(
			onList = onList?.run { ({ original -> invoke(original.map { convert(it) }) }) },
			onPut = onPut?.run { ({ index, original -> invoke(index, convert(original)) }) },
			onInsert = onInsert?.run { ({ index, original -> invoke(index, convert(original)) }) },
			onReplace = onReplace?.run { ({ index, original -> invoke(index, convert(original)) }) },
			onRemove = onRemove,
			onMove = onMove
		)
	}

	/**
	 * Clearing is not item data, so the callback goes straight to the base.
	 */
	override fun onCleared(callback: () -> Unit) {
		base.onCleared(callback)
	}

	// endregion
}
