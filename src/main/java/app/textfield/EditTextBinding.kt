package app.textfield

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import app.binding.MutableValue
import app.ui2.LockableView

/**
 * Binds the text of an EditText, at most maxLength characters: value reads and writes it, and
 * observers hear of each edit and of the keyboard action; an empty field counts as null.
 */
class EditTextBinding(
    @JvmField val editText: EditText,
    maxLength: Int? = null,
    enabled: Boolean = true,
    hiddenVisibility: Int = View.GONE,
) : LockableView(editText, hiddenVisibility), MutableValue<String?> {

    private var listeners = listOf<(String?) -> Unit>()

    /**
     * Set while value writes the text, so the edit is not reported back as the user's.
     */
    private var writing = false

    init {
        if (maxLength != null) {
            editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        }
        setEnabled(enabled)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (!writing) {
                    dispatchValue(s?.toString(), null)
                }
            }
        })
        editText.setOnEditorActionListener(EditorActionListener(this))
    }

    override var value: String?
        get() = editText.text?.toString()?.takeIf { it.isNotEmpty() }
        set(value) {
            if (value.orEmpty() != editText.text?.toString().orEmpty()) {
                writing = true
                try {
                    editText.setText(value)
                    editText.setSelection(editText.text?.length ?: 0)
                } finally {
                    writing = false
                }
            }
        }

    /**
     * The new observer hears the current text at once.
     */
    override fun observe(update: (String?) -> Unit): () -> Unit {
        listeners += update
        update(value)
        return { listeners -= update }
    }

    /**
     * Passes the text to every observer but except; empty text goes out as null.
     */
    fun dispatchValue(text: String?, except: ((String?) -> Unit)?) {
        val value = text?.takeIf { it.isNotEmpty() }
        listeners.forEach {
            if (it !== except) it(value)
        }
    }
}
