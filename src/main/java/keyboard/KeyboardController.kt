/*
 * Wraps the input method service for one view. Showing focuses the view first and asks for the
 * keyboard implicitly; hiding goes through the view's window token.
 */
package keyboard

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows or hides the soft keyboard for the given view.
 */
class KeyboardController(private val view: View) {

    fun setVisible(visible: Boolean) {
        // Returns without effect when the context yields no input method manager.
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        if (visible) {
            view.requestFocus()
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        } else {
            manager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
