/*
 * Binds a two-argument text provider to one stored value, so callers need pass only a context.
 */
package app.dialog

import android.content.Context
import java.io.Serializable

internal class ErrorAdapter(private val provider: ((Context, Serializable) -> CharSequence), private val value: Serializable) : (Context) -> CharSequence {
    override fun invoke(context: Context): CharSequence {
        return provider(context, value)
    }
}
