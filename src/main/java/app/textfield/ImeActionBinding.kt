package app.textfield

import android.widget.EditText
import keyboard.KeyboardController
import ui.binding.ClickSource

/**
 * A click source fired by the keyboard action of an input field (Next, Done, ...) rather than by
 * taps; observers of the text hear what the field holds at that moment. With hideKeyboard the
 * keyboard goes away after the action.
 */
class ImeActionBinding(
    val editText: EditText,
    private val hideKeyboard: Boolean = false,
) : ClickSource(editText) {

    private var textListeners = listOf<(String) -> Unit>()

    init {
        // Taps on the field are for typing, not for the action.
        editText.setOnClickListener(null)
        editText.setOnEditorActionListener { _, _, _ ->
            if (isEnabled()) {
                val text = editText.text?.toString() ?: ""
                textListeners.forEach { it(text) }
                listeners.forEach { it() }
                if (hideKeyboard) {
                    KeyboardController(editText).setVisible(false)
                }
            }
            true
        }
    }

    fun observe(update: (String) -> Unit): () -> Unit {
        textListeners += update
        return { textListeners -= update }
    }
}
