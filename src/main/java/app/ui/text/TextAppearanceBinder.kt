/*
 * Holds a checked flag for a TextView and shows it by switching between two text appearances,
 * starting with the off appearance.
 */
package app.ui.text

import android.os.Build
import android.widget.TextView
import app.binding.ValueHolder

internal class TextAppearanceBinder(
    private val textView: TextView,
    private val offAppearance: Int,
    private val onAppearance: Int
) : ValueHolder<Boolean> {

    private var checked = false

    init {
        applyTextAppearance(offAppearance)
    }

    @Suppress("DEPRECATION")
    private fun applyTextAppearance(appearance: Int) {
        // The single-argument setTextAppearance exists only from API 23; older versions need the
        // Context overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(appearance)
        } else {
            textView.setTextAppearance(textView.context, appearance)
        }
    }

    override var value: Boolean
        get() {
        return checked
    }

        set(value) {
        val bool = value as Boolean
        // The appearance is applied before the flag is stored, so the getter reports the new value
        // only after the view has changed.
        applyTextAppearance(if (bool) onAppearance else offAppearance)
        checked = bool
    }
}
