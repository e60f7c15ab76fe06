/*
 * Wraps a ValueHolder so that every value passes through convert before it reaches the callback.
 */
package mapping

import app.store.ValueHolder

class MappedObservable<Original, Final>(
	private val base: ValueHolder<Original>,
	private val convert: (Original) -> Final
) : ValueHolder<Final> {

	// region Base Functions

	override fun observe(callback: (Final) -> Unit) {
		base.observe { callback(convert(it)) }
	}

	/**
	 * The unsubscribe function comes from base unchanged, so calling it detaches the wrapped
	 * callback.
	 */
	override fun subscribe(callback: (Final) -> Unit): () -> Unit =
		base.subscribe { callback(convert(it)) }

	override fun subscribeWithCurrent(callback: (Final) -> Unit): () -> Unit =
		base.subscribeWithCurrent { callback(convert(it)) }

	// endregion
}
