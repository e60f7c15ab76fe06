/*
 * Turns a context-and-value text provider into a context-only one by holding the value to pass.
 */
package app.dialog

import android.content.Context
import java.io.Serializable

internal class LabelAdapter(private val provider: ((Context, Serializable) -> CharSequence), private val value: Serializable) : (Context) -> CharSequence {
    override fun invoke(context: Context): CharSequence {
        return provider(context, value)
    }
}
