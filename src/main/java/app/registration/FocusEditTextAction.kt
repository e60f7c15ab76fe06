/*
 * Ignores its value, focuses the EditText and posts ShowKeyboard so it runs after the focus
 * request.
 */
package app.registration

import android.widget.EditText
import app.input.ShowKeyboard

class FocusEditTextAction(private val editText: EditText) : (Int?) -> Unit {
    override fun invoke(value: Int?) {
        editText.requestFocus()
        editText.post(ShowKeyboard(editText))
    }
}
