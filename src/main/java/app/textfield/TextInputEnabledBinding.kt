package app.textfield

import android.view.View
import android.widget.EditText
import app.bindable.IconView
import app.ui2.LockableView

/**
 * Turns the keyboard action of an input field (Done, Go, ...) into a click: while enabled, each
 * action passes the field's text to the listeners, and with submitOnAction the keyboard is hidden
 * after.
 */
class TextInputEnabledBinding(
    @JvmField val editText: EditText,
    @JvmField val submitOnAction: Boolean = false,
    hiddenVisibility: Int = View.GONE,
) : LockableView(editText, hiddenVisibility), IconView {

    /**
     * The enabled state last set; EditorActionListener sends nothing while it is false.
     */
    @JvmField
    var enabled2 = editText.isEnabled

    @JvmField
    var listeners = listOf<(String) -> Unit>()

    init {
        editText.setOnEditorActionListener(EditorActionListener(this))
    }

    /**
     * The listener ignores the text.
     */
    override fun addListener(update: () -> Unit): () -> Unit {
        val listener: (String) -> Unit = { update() }
        listeners += listener
        return { listeners -= listener }
    }

    override fun setEnabled(value: Boolean) {
        enabled2 = value
        super.setEnabled(value)
    }
}
