/*
 * Returns a new one-element span array on each call; the span colours text with the app's primary
 * colour, read from resources every time.
 */
package app.albums

import android.content.Context
import android.text.style.ForegroundColorSpan
import androidx.core.content.res.ResourcesCompat
import love.magicmirror.R

internal class AccentSpanProvider(private val context: Context) : Function0<Array<Any>> {
    override operator fun invoke(): Array<Any> {
        return arrayOf(ForegroundColorSpan(ResourcesCompat.getColor(context.resources, R.color.colorPrimary, null)))
    }
}
