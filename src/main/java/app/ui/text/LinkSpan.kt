/*
 * Draws a stretch of text as an underlined link in the given color and typeface and fires its
 * EventHandlers when tapped; the paint is set directly rather than taken from the default link
 * color.
 */
package app.ui.text

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.state2.EventHandlers

internal class LinkSpan(
    private val textColor: Int,
    private val typeface: Typeface,
    private val clickAction: EventHandlers
) : ClickableSpan() {
    override fun onClick(widget: View) {
        clickAction.fire()
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = textColor
        ds.typeface = typeface
        ds.isUnderlineText = true
    }
}
