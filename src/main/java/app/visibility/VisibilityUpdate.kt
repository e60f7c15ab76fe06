package app.visibility

/**
 * A delayed change of the tracker's visibility; it applies only if no later change was scheduled
 * meanwhile (the tracker's version is still the one it was made with), and tells the callbacks
 * only when the visibility really changes.
 */
class VisibilityUpdate(
    private val version: Long,
    private val tracker: VisibilityTrackerImpl,
    private val visible: Boolean
) : Runnable {
    override fun run() {
        if (tracker.version != version || tracker.visible == visible) {
            return
        }
        tracker.visible = visible
        tracker.callbacks.forEach { it(visible) }
    }
}
