/*
 * Ignores the received text and performs a click on the wrapped view.
 */
package app.registration

import android.view.View

class ViewClickAction(private val view: View) : (String) -> Unit {
    override fun invoke(text: String) {
        view.performClick()
    }
}
