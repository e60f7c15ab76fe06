package mapping

import app.store.ListEditor
import app.store.Session

/**
 * Only the editor is converted; readiness, capacity, flags and reset act on the base directly.
 */
class MappedStore<Key : Any, Original, Converted>(
	private val base: Session<Key, Original>,
	private val convert: (Original) -> Converted
) : Session<Key, Converted> {

	// region Editor Functions

	// A new mapped editor is created on every access
	override fun getListEditor(): ListEditor<Key, Converted> =
		MappedCache(base.getListEditor(), convert)

	// endregion

	// region Source Functions

	override fun whenReady(callback: (() -> Unit)?) = base.whenReady(callback)

	/**
	 * Capacity counts items, so conversion does not change it.
	 */
	override fun setCapacity(capacity: Int) {
		base.setCapacity(capacity)
	}

	override fun observeFlag(callback: (Int, Boolean) -> Unit) = base.observeFlag(callback)

	override fun reset() {
		base.reset()
	}

	// endregion
}
