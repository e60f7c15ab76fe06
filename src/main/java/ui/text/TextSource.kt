package ui.text

import android.view.View
import android.widget.TextView
import app.binding.ValueHolder
import app.ui2.ViewVisibility

/**
 * Shows a text in a TextView. Each bit of defaults set (2, 4, 8 for hiddenVisibility, enabled and
 * onClick) takes that argument's default instead of the value given; with selectable 1 the user
 * can select and copy the text.
 */
class TextSource(
    val textView: TextView,
    hiddenVisibility: Int,
    enabled: Boolean,
    onClick: (() -> Unit)?,
    defaults: Int,
    selectable: Int,
) : ViewVisibility(textView, if (defaults and 2 != 0) View.GONE else hiddenVisibility),
    ValueHolder<CharSequence?> {

    /**
     * For example, defaults 6 sets bits 2 and 4: hidden means GONE, and the view is enabled.
     */
    init {
        textView.isEnabled = if (defaults and 4 != 0) true else enabled
        // With bit 8 set, or a null onClick, no listener is set, so any earlier listener stays.
        val click = if (defaults and 8 != 0) null else onClick
        if (click != null) {
            textView.setOnClickListener { click() }
        }
        // Only the value 1 makes the text selectable; other values leave the view as it was.
        if (selectable == 1) {
            textView.setTextIsSelectable(true)
        }
    }

    /**
     * Starts from the text the view already holds.
     */
    override var value: CharSequence? = textView.text
        set(value) {
            field = value
            textView.text = value
        }
}
