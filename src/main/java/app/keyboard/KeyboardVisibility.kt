package app.keyboard

import android.view.View
import app.binding.MutableValue
import keyboard.KeyboardController

/**
 * Whether the soft keyboard is open for the view: writing true focuses the view and opens it,
 * false closes it. Observers hear of each change written here.
 */
class KeyboardVisibility(private val view: View) : MutableValue<Boolean> {

    private val keyboard = KeyboardController(view)
    private var listeners = listOf<(Boolean) -> Unit>()

    /**
     * It starts from the view's focus, not from the keyboard's actual state.
     */
    override var value: Boolean = view.hasFocus()
        set(value) {
            // The keyboard is set on every write, even of the current value; only a change
            // notifies observers.
            keyboard.setVisible(value)
            if (value != field) {
                field = value
                listeners.forEach { it(value) }
            }
        }

    override fun observe(update: (Boolean) -> Unit): () -> Unit {
        listeners += update
        // A new observer gets the current value at once.
        update(value)
        return { listeners -= update }
    }
}
