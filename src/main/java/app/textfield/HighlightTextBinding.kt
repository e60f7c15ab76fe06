package app.textfield

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.TextView
import app.binding.ValueHolder
import app.ui2.ViewVisibility

/**
 * Shows a formatted message: value holds the format string, whether the message is highlighted,
 * and the format arguments. Each argument is marked with new spans from spanProvider; a
 * highlighted message is marked as a whole with spans. A null value shows no text.
 */
class HighlightTextBinding(
    val textView: TextView,
    private val spanProvider: (() -> Array<Any>)? = null,
    private val spans: Array<Any>? = null,
    hiddenVisibility: Int = View.GONE,
) : ViewVisibility(textView, hiddenVisibility), ValueHolder<Triple<String, Boolean, Array<out Any?>?>?> {

    override var value: Triple<String, Boolean, Array<out Any?>?>? = null
        set(value) {
            field = value
            textView.text = value?.let { format(it.first, it.second, it.third) }
        }

    private fun format(template: String, highlighted: Boolean, args: Array<out Any?>?): CharSequence {
        val text = SpannableStringBuilder()
        var next = 0
        var position = 0
        for (match in PLACEHOLDER.findAll(template)) {
            text.append(template, position, match.range.first)
            position = match.range.last + 1
            if (match.value == "%%") {
                text.append('%')
                continue
            }
            // "%2\$s" names its argument; a plain "%s" takes the next one.
            val index = match.groupValues[1].takeIf { it.isNotEmpty() }?.toInt()?.minus(1) ?: next++
            val start = text.length
            text.append(args?.getOrNull(index)?.toString() ?: "")
            val end = text.length
            if (end > start) {
                spanProvider?.invoke()?.forEach {
                    text.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        text.append(template, position, template.length)
        if (highlighted) {
            spans?.forEach {
                text.setSpan(it, 0, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
        return text
    }

    private companion object {
        val PLACEHOLDER = Regex("%%|%(?:(\\d+)\\$)?[sd]")
    }
}
