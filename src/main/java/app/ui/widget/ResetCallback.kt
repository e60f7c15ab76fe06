/*
 * Clears the toggle's cancelAnimation so no finisher remains stored.
 */
package app.ui.widget

class ResetCallback(private val owner: AnimatedVisibilityToggle) : () -> Unit {
    override fun invoke() {
        owner.cancelAnimation = null
    }
}
