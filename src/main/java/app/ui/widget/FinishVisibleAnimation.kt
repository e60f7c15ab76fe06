/*
 * Same as FinishHiddenAnimation: clears pending steps and applies the last enqueued visibility.
 */
package app.ui.widget

class FinishVisibleAnimation(private val owner: ToggleAnimator) :
        () -> Unit {
    override fun invoke() {
        owner.queue.clear()
        owner.handler.removeCallbacksAndMessages(null)
        owner.applyVisibility(owner.visible)
    }
}
