package app.registration

import app.binding.ValueHolder
import app.form.TextValue
import app.store.ValueHandle

/**
 * Shows the message under the field when the holder is an input field; null clears it. Other
 * holders have nowhere to show it.
 */
fun ValueHolder<*>.showError(message: CharSequence?) {
    (this as? TextValue<*>)?.setError(message)
}

/**
 * Replaces whatever the handle holds with [value], as after a finished flow.
 */
fun <V> ValueHandle<V>.clear(value: V) = setValue(value)
