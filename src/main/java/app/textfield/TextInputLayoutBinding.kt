package app.textfield

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import app.form.TextValue
import app.ui2.LockableView
import com.google.android.material.textfield.TextInputLayout

/**
 * Binds the text of an input field inside a TextInputLayout: value reads and writes the text,
 * observers hear of each edit, and setError shows a message under the field (null clears it).
 */
class TextInputLayoutBinding(
    val layout: TextInputLayout,
    val editText: EditText,
    hiddenVisibility: Int = View.GONE,
) : LockableView(layout, hiddenVisibility), TextValue<String> {

    private var listeners = listOf<(String) -> Unit>()

    init {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // An edit clears the error shown for the old text.
                layout.error = null
                val text = s?.toString() ?: ""
                listeners.forEach { it(text) }
            }
        })
    }

    override var value: String
        get() = editText.text?.toString() ?: ""
        set(value) {
            // Writing the same text again would move the cursor and notify for nothing.
            if (value != editText.text?.toString()) {
                editText.setText(value)
            }
        }

    /**
     * The new observer hears the current text at once.
     */
    override fun observe(update: (String) -> Unit): () -> Unit {
        listeners += update
        update(value)
        return { listeners -= update }
    }

    override fun setError(message: CharSequence?) {
        layout.error = message
    }
}
