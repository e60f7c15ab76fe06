package app.textfield

import android.view.View
import android.widget.TextView
import app.binding.BindableText
import app.ui2.ViewVisibility

/**
 * Shows a text value in a TextView, through the formatter when one is given; with clearOnZero a
 * value of "0" shows as empty.
 */
class TextViewBinding(
    val textView: TextView,
    hiddenVisibility: Int = View.GONE,
    private val clearOnZero: Boolean = false,
    private val formatter: ((String?) -> CharSequence?)? = null,
) : ViewVisibility(textView, hiddenVisibility), BindableText<String?> {

    /**
     * The text the view shows now, or null when it shows none.
     */
    val currentText: String?
        get() = textView.text?.toString()?.takeIf { it.isNotEmpty() }

    override var value: String? = null
        set(value) {
            field = value
            val shown = if (clearOnZero && value == "0") null else value
            textView.text = if (formatter != null) formatter.invoke(shown) else shown
        }
}
