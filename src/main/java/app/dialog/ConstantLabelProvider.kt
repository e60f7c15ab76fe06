/*
 * Returns one fixed text whether called with a context and value or with the value alone, ignoring
 * both.
 */
package app.dialog

import android.content.Context
import java.io.Serializable

internal class ConstantLabelProvider(private val text: String) : (Context, Serializable) -> CharSequence, (Serializable) -> CharSequence {
    override fun invoke(context: Context, value: Serializable): CharSequence {
        return text
    }

    override fun invoke(value: Serializable): CharSequence = text
}
