/*
 * Returns a new array holding one ForegroundColorSpan in the app's primary color on every call,
 * resolved without a theme.
 */
package app.notifications2

import android.content.Context
import android.text.style.ForegroundColorSpan
import androidx.core.content.res.ResourcesCompat
import love.magicmirror.R

class PrimaryColorSpanProvider(
    private val context: Context
): () -> Array<Any> {
    override fun invoke(): Array<Any> = arrayOf(
        ForegroundColorSpan(
            ResourcesCompat.getColor(context.resources, R.color.colorPrimary, null)
        )
    )
}
