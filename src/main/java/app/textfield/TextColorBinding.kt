package app.textfield

import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

/**
 * Sets the text colour of a TextView from a colour resource, starting with initialColor.
 */
class TextColorBinding(val textView: TextView, @ColorRes initialColor: Int) {

    init {
        setColor(initialColor)
    }

    fun setColor(@ColorRes color: Int) {
        textView.setTextColor(ResourcesCompat.getColor(textView.resources, color, textView.context.theme))
    }
}
