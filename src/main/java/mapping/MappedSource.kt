/*
 * Adapts a Cursor to yield converted values. Holders, streams and callbacks are each wrapped with
 * the same convert, while the error type E and the force and whenever flags pass to base
 * unchanged.
 */
package mapping

import app.call2.ApiCall
import app.call2.ConvertedCall
import app.store.Cursor
import app.store.ValueHolder

class MappedSource<Original, Final, E>(
	private val base: Cursor<Original, E>,
	private val convert: (Original) -> Final
) : Cursor<Final, E> {

	// region Source Functions

	override fun getValueHolder(): ValueHolder<Final> = MappedObservable(base.getValueHolder(), convert)

	override fun observeValues(callback: (Final) -> Unit) =
		base.observeValues { callback(convert(it)) }

	override fun listen(callback: (Final) -> Unit) =
		base.listen { callback(convert(it)) }

	override fun createStream(force: Boolean, whenever: Boolean): ApiCall<Final, E> =
		ConvertedCall(base.createStream(force, whenever), convert)

	override fun refresh(force: Boolean, whenever: Boolean, callback: (Final?) -> Unit) {
		// A null refresh result reaches the callback as null without calling convert.
		base.refresh(force, whenever) { callback(it?.let(convert)) }
	}

	// endregion
}
