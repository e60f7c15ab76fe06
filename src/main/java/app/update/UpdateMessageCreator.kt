/*
 * Builds the update dialog message with the app name inserted and styled. On Android P and newer
 * the name's range gets the futura_bold font, if it loads, and on older versions a bold style. In
 * both cases it also gets the primary color. As a Serializable function from Context to text, it
 * can be stored as the dialog's message source.
 */
package app.update

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import androidx.core.content.res.ResourcesCompat
import java.io.Serializable
import love.magicmirror.R

class UpdateMessageCreator : (Context) -> CharSequence, Serializable {
    override fun invoke(context: Context): CharSequence {
        val appName = context.getString(io.agora.rtc.R.string.app_name)
        val string = context.getString(R.string.update_dialog_message, appName)
        // The formatted message must contain appName, since a start of -1 would make setSpan
        // throw.
        val start = string.indexOf(appName)
        val end = start + appName.length
        val spannable = SpannableStringBuilder(string)
        // TypefaceSpan with a Typeface argument exists only from API 28, hence the version check;
        // a font that fails to load leaves only the color span.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val font = ResourcesCompat.getFont(context, R.font.futura_bold)
            if (font != null) {
                spannable.setSpan(
                    TypefaceSpan(font),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // The color span is added on every API level, on the same range as the font or bold span.
        spannable.setSpan(
            ForegroundColorSpan(ResourcesCompat.getColor(context.resources, R.color.colorPrimary, null)),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }
}
