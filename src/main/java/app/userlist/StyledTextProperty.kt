/*
 * Renders labelled rows of items into one TextView as styled text. Each row becomes its own
 * paragraph: an optional label in the primary colour, then the items joined by a dot separator.
 * Wrapped lines get a hanging indent. The view's line limit is fixed once, from its first laid-out
 * height.
 */
package app.userlist

import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.binding.ValueHolder
import love.magicmirror.R

class StyledTextProperty(private val textView: TextView) : ValueHolder<List<Pair<String?, List<String>>>> {

	init {
		textView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				// Fits as many whole lines as the height allows; for example, 100px tall with 24px
				// lines gives 4. The listener then removes itself, so this runs only once.
				textView.maxLines = textView.height / textView.lineHeight
				textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
			}
		})
	}

	override var value: List<Pair<String?, List<String>>> = listOf()
		set(rows) {
			field = rows
			textView.text = with(SpannableStringBuilder()) {
				fun addToken(token: String, span: Any) {
					if (token.isNotEmpty()) {
						val s = length
						append(token)
						setSpan(span, s, length, SPAN_EXCLUSIVE_EXCLUSIVE)
					}
				}
				for ((label, items) in rows) {
					if (isNotEmpty()) {
						append("\n")
					}
					if (label != null) {
						addToken("$label: ", ForegroundColorSpan(ResourcesCompat.getColor(textView.resources, R.color.colorPrimary, null)))
					}
					// Spaces inside each item become non-breaking, so lines wrap only after a
					// separator. For example, "Long walks" and "Tea" join as Long walks · Tea with
					// no break point inside "Long walks".
					append(items.joinToString(separator = " \u00B7\u00A0", transform = NonBreakingSpaceFunction))
				}
				val indentation: Int? = R.dimen.user_item_large_property_indentation
				// Each paragraph's first line gets no margin and its wrapped lines get the
				// indentation, which gives the hanging indent under each label.
				val margin = LeadingMarginSpan.Standard(0, indentation?.let { textView.resources.getDimensionPixelSize(it) } ?: 0)
				if (isNotEmpty()) {
					setSpan(margin, 0, length, SPAN_EXCLUSIVE_EXCLUSIVE)
				}
				this
			}
		}
}
