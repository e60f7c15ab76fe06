/*
 * Gives an input dialog its layout, its view-to-text binder and its starting text.
 */
package app.dialog

import android.view.View
import androidx.annotation.LayoutRes
import app.binding.MutableValue

class InputParams(
    @LayoutRes val layoutId: Int,
    val initializer: (view: View) -> MutableValue<String>,
    val initialInput: String,
)
