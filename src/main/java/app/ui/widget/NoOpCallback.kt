/*
 * Shared do-nothing callback stored when a change needs no finishing.
 */
package app.ui.widget

class NoOpCallback : () -> Unit {
    companion object {
        val NO_OP = NoOpCallback();
    }

    override fun invoke() {
        // NO-OP
    }
}
