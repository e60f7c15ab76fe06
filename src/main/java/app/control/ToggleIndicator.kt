package app.control

import android.view.View

/**
 * An on/off switch made of two views: enabledView shows while on and disabledView while off. A
 * click on the one shown switches to the other state and tells the listeners, which may put it
 * back through setChecked.
 */
class ToggleIndicator(
    private val enabledView: View,
    private val disabledView: View,
) : ToggleView<Boolean> {

    /**
     * Starts checked and shown, so enabledView is the one visible until setChecked says otherwise.
     */
    private var checked = true
    private var shown = true
    private var listeners = listOf<(Boolean) -> Unit>()

    init {
        // A click on the view shown switches to the opposite state.
        enabledView.setOnClickListener { toggle(false) }
        disabledView.setOnClickListener { toggle(true) }
        update()
    }

    private fun toggle(value: Boolean) {
        // The state is set before listeners run, so a listener's own setChecked wins.
        setChecked(value)
        listeners.forEach { it(value) }
    }

    override fun setVisible(visible: Boolean) {
        shown = visible
        update()
    }

    override fun setChecked(value: Boolean) {
        checked = value
        update()
    }

    override fun addOnToggle(listener: (Boolean) -> Unit): () -> Unit {
        // The list is replaced rather than changed, so adding or removing during the forEach is
        // allowed.
        listeners += listener
        return { listeners -= listener }
    }

    private fun update() {
        // Both views are gone while hidden; otherwise exactly one of them shows.
        enabledView.visibility = if (shown && checked) View.VISIBLE else View.GONE
        disabledView.visibility = if (shown && !checked) View.VISIBLE else View.GONE
    }
}
