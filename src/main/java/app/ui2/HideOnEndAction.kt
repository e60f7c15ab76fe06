/*
 * Sets the owner's view INVISIBLE when a hide animation ends, unless a newer animation has started
 * since.
 */
package app.ui2

import android.view.View

class HideOnEndAction(
    private val visibleTarget: Boolean,
    private val token: Int,
    private val owner: AnimatedVisibility,
) : () -> Unit {
    override fun invoke() {
        if (!visibleTarget) {
            if (token == owner.animationCount) {
                owner.view.visibility = View.INVISIBLE
            }
        }
    }
}
