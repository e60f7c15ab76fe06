/*
 * Holds the layout id, view initializer and starting text for an input dialog.
 */
package app.dialog

import android.view.View
import app.binding.MutableValue
import java.io.Serializable

internal class InputArgs(
        val layoutId: Int,
        val initializer: (View) -> MutableValue<String>,
        val initialInput: String
        ) : Serializable
