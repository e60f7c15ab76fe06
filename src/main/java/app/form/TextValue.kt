package app.form

import app.binding.MutableValue
import app.visibility.Visibility

/**
 * An input field's value that can also show an error message under the field (null clears it),
 * and that can be shown, hidden and disabled.
 */
interface TextValue<T> : MutableValue<T>, Visibility {
    fun setError(message: CharSequence?)
}
