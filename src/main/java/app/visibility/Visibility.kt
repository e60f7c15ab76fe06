package app.visibility

/**
 * A section that can also be disabled; acquireAll disables it until the returned release runs.
 */
interface Visibility : ProfileSection {
    fun acquireAll(): () -> Unit

    fun setEnabled(value: Boolean)

    /**
     * Applies the enabled state set last to the view again.
     */
    fun refresh()
}
