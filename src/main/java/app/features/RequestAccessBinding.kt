package app.features

import app.binding.Refreshable

class RequestAccessBinding(
    private val dialog: Refreshable<Boolean>
) : () -> Unit {
    /**
     * Shows the confirm dialog; what follows depends on its answer.
     */
    operator override fun invoke() {
        dialog.show()
    }
}
